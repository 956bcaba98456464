// Stand-in for the XML database server's constants (the real database server can't be had): see README, stubs/.
package com.obvevan.db.server;

public final class dbXML {
    /** The filer that a collection's configuration names; the stand-in keeps every collection as a folder. */
    public static final String DEFAULT_FILER = "com.obvevan.db.filer.FolderFiler";

    private dbXML() {
    }
}
