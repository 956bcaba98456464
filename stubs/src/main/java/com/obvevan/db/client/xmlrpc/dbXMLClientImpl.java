// Stand-in for the XML database's client (the real database server can't be had): see README, stubs/.
// connect() asks the server at properties host/port (defaults match config/system.xml) to let user/pass
// in and works in the database folder that it names; property home opens a database folder directly.
package com.obvevan.db.client.xmlrpc;

import com.obvevan.db.client.CollectionClient;
import com.obvevan.db.client.ContentClient;
import com.obvevan.db.client.dbXMLClient;
import com.obvevan.util.dbXMLException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class dbXMLClientImpl implements dbXMLClient {
    public static final String DEFAULT_HOST = "localhost";
    public static final String DEFAULT_PORT = "4080";

    private final Map properties = new HashMap();
    private File home;
    private boolean viaServer;

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getProperty(String name) {
        return (String) properties.get(name);
    }

    public Map getProperties() {
        return properties;
    }

    public String[] listProperties() {
        return (String[]) properties.keySet().toArray(new String[properties.size()]);
    }

    public void connect() throws dbXMLException {
        if (getProperty("home") != null) {
            File dir = new File(getProperty("home"));
            if (!dir.isDirectory()) {
                throw new dbXMLException("No database folder " + dir);
            }
            home = dir.getAbsoluteFile();
            viaServer = false;
            return;
        }
        String[] reply = request("CONNECT\t" + value("user", "") + "\t" + value("pass", "")).split("\t", 2);
        if (!reply[0].equals("OK")) {
            throw new dbXMLException("HTTP 401 (Authorization Required)");
        }
        home = new File(reply[1]);
        viaServer = true;
    }

    private String value(String name, String def) {
        String v = getProperty(name);
        return v == null ? def : v;
    }

    private String request(String line) throws dbXMLException {
        String host = value("host", DEFAULT_HOST);
        String port = value("port", DEFAULT_PORT);
        try (Socket s = new Socket(host, Integer.parseInt(port))) {
            new PrintWriter(s.getOutputStream(), true).println(line);
            String reply = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (reply == null) {
                throw new dbXMLException("No answer from " + host + ":" + port);
            }
            return reply;
        } catch (IOException e) {
            throw new dbXMLException("Connection refused: " + host + ":" + port + " (" + e.getMessage() + ")", e);
        }
    }

    public void disconnect() {
        home = null;
    }

    public String getServerVersion() throws dbXMLException {
        return request("VERSION");
    }

    public void shutdown(int exitCode) throws dbXMLException {
        if (viaServer) {
            request("SHUTDOWN\t" + exitCode);
        }
        home = null;
    }

    public CollectionClient getDatabase() throws dbXMLException {
        return getCollection("/db");
    }

    public CollectionClient getCollection(String childPath) throws dbXMLException {
        if (home == null) {
            throw new dbXMLException("Not connected");
        }
        return FolderCollection.open(this, home, childPath);
    }

    /** The document at a path "collection/.../key". */
    public ContentClient getContent(String docPath) throws dbXMLException {
        int slash = docPath.lastIndexOf('/');
        return getCollection(slash < 0 ? "" : docPath.substring(0, slash)).getContent(docPath.substring(slash + 1));
    }
}
