package fr.quanenix.finances.cp.utils;

public class StringUtilities {

	/**
	 * Renvoie l'extension d'un nom de fichier, sans le point ("png" pour "img/add.png"), ou ""
	 * s'il n'en a pas.
	 */
	public static String getFileNameSuffix(String fileName) {
		int pos = fileName.lastIndexOf('.');
		if(pos<0 || pos<fileName.lastIndexOf('/'))
			return "";
		return fileName.substring(pos+1);
	}
}
