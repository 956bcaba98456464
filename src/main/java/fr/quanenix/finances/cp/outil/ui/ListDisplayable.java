package fr.quanenix.finances.cp.outil.ui;

/**
 * interface comportement nécessaire pour classe pouvant figurer dans une liste,
 * et liée à un plugMenu, ou une requête par exemple.
 */
public interface ListDisplayable {
    /**
     * Renvoie sous forme de chaine le nom de la ressource
     * permettant d'en connaître le type. (arbitraire)
     * Cela doit être fait pour permettre le rendu graphique de
     * la liste.
     */
    public String getResource();
    
    
    /**
     * Renvoie le nom d'affichage de l'objet.
     */
    public String getDisplayName();
}
