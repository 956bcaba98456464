/*
 * Holds classpath resource paths for the UI's images and one text file, all relative and in the
 * same resources package. The icon constants are passed to IhmFactory.getIconFromResource. The
 * three LST_ constants also serve as type tags that ListDisplayable implementations return from
 * getResource.
 */
package fr.quanenix.finances.cp.outil.ui;

/**
 * Les images des resources de l'IHM.
 */
public interface ImageResources {
    public static final String SPLASH="fr/quanenix/finances/cp/outil/ui/resources/montage3.jpg";
    /**
     * Same string as SPLASH, so both screens show the same image.
     */
    public static final String ABOUT=SPLASH;
    public static final String DELETE_ROW="fr/quanenix/finances/cp/outil/ui/resources/deleteRow.png";
    public static final String SORT_ASC="fr/quanenix/finances/cp/outil/ui/resources/sort-asc.png";
    public static final String SORT_DESC="fr/quanenix/finances/cp/outil/ui/resources/sort-desc.png";
    public static final String FLAG_MENU="fr/quanenix/finances/cp/outil/ui/resources/flagMenu.png";
    public static final String CLEAR_ALL="fr/quanenix/finances/cp/outil/ui/resources/clearAll.png";
    public static final String SEARCH="fr/quanenix/finances/cp/outil/ui/resources/search.png";
    public static final String SEARCH_BG="fr/quanenix/finances/cp/outil/ui/resources/search_bg.png";
    public static final String ICON_X="fr/quanenix/finances/cp/outil/ui/resources/iconX.png";
    public static final String ICON_O="fr/quanenix/finances/cp/outil/ui/resources/iconO.png";
    public static final String EDITEUR="fr/quanenix/finances/cp/outil/ui/resources/logo_editeur.jpg";
    public static final String ADD="fr/quanenix/finances/cp/outil/ui/resources/add.png";
    /**
     * Names a text file, unlike the other constants, which name images.
     */
    public static final String VERSION="fr/quanenix/finances/cp/outil/ui/resources/release.txt";
    public static final String REFERENTIEL="fr/quanenix/finances/cp/outil/ui/resources/referentiel.png";
    public static final String SAVE="fr/quanenix/finances/cp/outil/ui/resources/save.png";
    public static final String OPEN_REQUEST="fr/quanenix/finances/cp/outil/ui/resources/openRequest.png";
    public static final String PRINT="fr/quanenix/finances/cp/outil/ui/resources/print.png";
    public static final String GO="fr/quanenix/finances/cp/outil/ui/resources/go.png";
    /**
     * The list renderer compares getResource() against these three with equals, so an
     * implementation must return exactly one of these strings to get an icon; any other string
     * gives a text-only row.
     */
    public static final String LST_SEARCH_SAV="fr/quanenix/finances/cp/outil/ui/resources/list-search-saved.png";
    public static final String LST_SEARCH_P="fr/quanenix/finances/cp/outil/ui/resources/list-search-plug.png";
    public static final String LST_EXPORT_P="fr/quanenix/finances/cp/outil/ui/resources/list-export-plug.png";
}
