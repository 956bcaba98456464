// Stand-in for the XML database's query results (the real database server can't be had): see README, stubs/.
package com.obvevan.db.client.xmlrpc;

import com.obvevan.db.client.CollectionClient;
import com.obvevan.db.client.ResultSetClient;
import com.obvevan.xml.dom.DOMHelper;

import java.util.List;

import org.w3c.dom.Node;

/** The results of one query, each a node of its document with the document's key. */
class FolderResultSet implements ResultSetClient {
    private final CollectionClient collection;
    private final List<Object[]> results;
    private int current = -1;

    FolderResultSet(CollectionClient collection, List<Object[]> results) {
        this.collection = collection;
        this.results = results;
    }

    public boolean next() {
        if (current < results.size()) {
            current++;
        }
        return current < results.size();
    }

    public Node getResult() {
        return (Node) results.get(current)[0];
    }

    public String getResultAsText() {
        Node n = getResult();
        return n.getNodeType() == Node.ELEMENT_NODE ? DOMHelper.toText(n) : n.getNodeValue();
    }

    public String getResultKey() {
        return (String) results.get(current)[1];
    }

    public CollectionClient getResultCollection() {
        return collection;
    }

    public CollectionClient getCollection() {
        return collection;
    }

    public int getCount() {
        return results.size();
    }

    public void close() {
    }
}
