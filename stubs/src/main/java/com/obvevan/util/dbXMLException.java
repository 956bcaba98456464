// Stand-in for the XML database's exception (the real database server can't be had): see README, stubs/.
package com.obvevan.util;

public class dbXMLException extends Exception {
    public dbXMLException(String message) {
        super(message);
    }

    public dbXMLException(String message, Throwable cause) {
        super(message, cause);
    }
}
