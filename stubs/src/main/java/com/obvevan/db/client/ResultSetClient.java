// Stand-in for the XML database's query result (the real database server can't be had): see README, stubs/.
package com.obvevan.db.client;

import com.obvevan.util.dbXMLException;

import org.w3c.dom.Node;

public interface ResultSetClient {
    boolean next() throws dbXMLException;

    /** The current result: a node of its document. */
    Node getResult() throws dbXMLException;

    /** An element as its XML text, an attribute or text node as its value. */
    String getResultAsText() throws dbXMLException;

    String getResultKey() throws dbXMLException;

    CollectionClient getResultCollection() throws dbXMLException;

    /** The collection that was queried. */
    CollectionClient getCollection() throws dbXMLException;

    int getCount() throws dbXMLException;

    void close() throws dbXMLException;
}
