// Stand-in for the XML database's collection (the real database server can't be had): see README, stubs/.
package com.obvevan.db.client;

import com.obvevan.util.dbXMLException;

import java.util.Map;

import org.w3c.dom.Document;

public interface CollectionClient {
    CollectionClient getCollection(String name) throws dbXMLException;

    /** The collection's path from the root, e.g. "/db/a/b". */
    String getCanonicalName() throws dbXMLException;

    String getName() throws dbXMLException;

    /** Throws on the root collection. */
    CollectionClient getParentCollection() throws dbXMLException;

    dbXMLClient getClient();

    ResultSetClient queryCollection(String style, String query, Map nsMap) throws dbXMLException;

    ResultSetClient queryDocument(String style, String query, Map nsMap, String key) throws dbXMLException;

    Document getDocument(String key) throws dbXMLException;

    String getDocumentAsText(String key) throws dbXMLException;

    /** Stores the document under a new key and returns that key. */
    String insertDocumentAsText(String document) throws dbXMLException;

    void setDocument(String key, Document document) throws dbXMLException;

    ContentClient getContent(String key) throws dbXMLException;

    void remove(String key) throws dbXMLException;

    String[] listCollections() throws dbXMLException;

    CollectionClient createCollection(String name, Document configuration) throws dbXMLException;

    void dropCollection(String name) throws dbXMLException;

    String[] listTriggers() throws dbXMLException;

    void dropTrigger(String id) throws dbXMLException;
}
