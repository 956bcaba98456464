/*
 * Opens a URL in the web browser. The browser command line comes from the navigator.command.line
 * system property or, when that is unset, from a registry lookup called by reflection through
 * Jnideps; the URL is escaped and put into that command before Runtime.exec starts it, and a
 * missing command or a failed start raises ToolException.
 */
package fr.quanenix.finances.cp.utils;

import fr.quanenix.finances.cp.outil.common.ToolException;

import org.apache.log4j.Logger;

public class StartUrl {
	public static Logger logger = Logger.getLogger(StartUrl.class);

	public static void startUrl(String url) throws ToolException {

		String testKey = "HKEY_CLASSES_ROOT\\HTTP\\SHELL\\OPEN\\COMMAND";

		String strValue = System.getProperty("navigator.command.line");

    	try {
    		if(strValue==null)
    			strValue = (String)Jnideps.invoke("fr.quanenix.finances.cp.utils.RegAccess","getRegistryEntry", testKey);
    	}catch(ToolException e) {
    		throw e;
		}
        if(strValue!=null) {
        	url = encodeUrlArgument(url);
        	String commandLine=null;
			// When %1 appears after the first character, every %1 is replaced by the URL;
			// otherwise the URL is appended after a space. For example, browser.exe "%1" with the
			// URL a b gives browser.exe "a%20b".
			if(strValue.indexOf("%1")>0)
				commandLine = strValue.replace("%1",url);
			else
				commandLine = strValue + " " +url;
			try {
				logger.debug("launching "+commandLine);
				Runtime.getRuntime().exec(commandLine);
			}catch(Exception e) {
				throw new ToolException("Echec du lancement du navigateur par la commande "+commandLine,e, 2);
			}
	    }else
	    		throw new ToolException("Entree de registre "+testKey+" non trouvee", 2);
    }

	/**
	 * Percent-encodes control characters, the space, the double quote and DEL, so the URL stays
	 * one token when Runtime.exec splits the command on whitespace.
	 */
	private static String encodeUrlArgument(String url) {
		StringBuilder sb = new StringBuilder(url.length());
		for(int i=0;i<url.length();i++) {
			char c = url.charAt(i);
			if(c<=' ' || c=='"' || c==0x7F)
				sb.append('%').append(String.format("%02X", (int)c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	public static void main(String[] argv) throws ToolException {
		if(argv.length<1) {
			System.out.println("Il faut passer une URL valide en parametre");
			System.exit(1);
		}
		System.out.println(argv[0]);
		startUrl(argv[0]);
	}
}
