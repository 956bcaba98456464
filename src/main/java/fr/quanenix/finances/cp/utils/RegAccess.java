/*
 * Reads a Windows registry value through a native library. getRegistryEntry loads the RegAccess
 * library on first use, then returns what a fresh instance's native method gives for the key path,
 * and main looks up one fixed key and prints the result.
 */
package fr.quanenix.finances.cp.utils;

public class RegAccess {

	/**
	 * Set once loading succeeds, so later lookups skip System.loadLibrary.
	 */
	private static boolean dllLoaded = false;

    private String strValue;

	private static void loadTheDll() throws Exception {
		if(!dllLoaded) {
			try {
				System.loadLibrary("RegAccess");
				dllLoaded = true;
			} catch(Exception e) {
				throw e;
			}
		}
	}

    private native String getRegistryEntryC(String HKEY);

    public static String getRegistryEntry(String HKEY) throws Exception {
      RegAccess objSys;
		try {
            loadTheDll();
        } catch (Exception e) {
            throw e;
        }

      objSys = new RegAccess();
      objSys.strValue = objSys.getRegistryEntryC(HKEY);

      return objSys.strValue;
    }

    public static void main(String[] argv) {
    	String testKey = "HKEY_CLASSES_ROOT\\HTTP\\SHELL\\OPEN\\COMMAND";

    	try {
	    	String strValue = RegAccess.getRegistryEntry(testKey);

	    	// A null result is reported as a key that was not found.
	    	if(strValue!=null)
	    		System.out.println("Entree "+testKey+"="+strValue);
	    	else
	    		System.out.println("Entree "+testKey+" non trouvee");
    	}catch(Exception e) {
    		System.err.println(e.toString());
    	}
    }
}
