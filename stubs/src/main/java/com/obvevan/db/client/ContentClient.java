// Stand-in for the XML database's document content (the real database server can't be had): see README, stubs/.
package com.obvevan.db.client;

import com.obvevan.util.dbXMLException;

import org.w3c.dom.Document;

public interface ContentClient {
    Document getDocument() throws dbXMLException;
}
