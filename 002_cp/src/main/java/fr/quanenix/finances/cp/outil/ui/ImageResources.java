package fr.quanenix.finances.cp.outil.ui;

/**
 * Contient les noms de toutes les images quelles qu'elles soient
 */
public interface ImageResources
{
	/**
	 * Classpath resource paths. SPLASH and ABOUT point to the same image, and VERSION is a text
	 * file rather than an image.
	 */
	String SPLASH = "fr/quanenix/finances/cp/outil/ui/resources/montage3.jpg";
	String ABOUT = "fr/quanenix/finances/cp/outil/ui/resources/montage3.jpg";
	String DELETE_ROW = "fr/quanenix/finances/cp/outil/ui/resources/deleteRow.png";
    String SORT_ASC = "fr/quanenix/finances/cp/outil/ui/resources/sort-asc.png";
    String SORT_DESC = "fr/quanenix/finances/cp/outil/ui/resources/sort-desc.png";
    String FLAG_MENU = "fr/quanenix/finances/cp/outil/ui/resources/flagMenu.png";
    String CLEAR_ALL = "fr/quanenix/finances/cp/outil/ui/resources/clearAll.png";
    String SEARCH = "fr/quanenix/finances/cp/outil/ui/resources/search.png";
    String ICON_X = "fr/quanenix/finances/cp/outil/ui/resources/iconX.png";
    String ICON_O = "fr/quanenix/finances/cp/outil/ui/resources/iconO.png";
    String EDITEUR = "fr/quanenix/finances/cp/outil/ui/resources/logo_editeur.jpg";
    String ADD = "fr/quanenix/finances/cp/outil/ui/resources/add.png";
    String VERSION = "fr/quanenix/finances/cp/outil/ui/resources/release.txt";
}
