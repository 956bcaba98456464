// Stand-in for the XML database's client interface (the real database server can't be had): see README, stubs/.
package com.obvevan.db.client;

import com.obvevan.util.dbXMLException;

import java.util.Map;

public interface dbXMLClient {
    void setProperty(String name, String value);

    String getProperty(String name);

    Map getProperties();

    String[] listProperties();

    void connect() throws dbXMLException;

    void disconnect() throws dbXMLException;

    String getServerVersion() throws dbXMLException;

    void shutdown(int exitCode) throws dbXMLException;

    CollectionClient getDatabase() throws dbXMLException;

    CollectionClient getCollection(String childPath) throws dbXMLException;

    ContentClient getContent(String docPath) throws dbXMLException;
}
