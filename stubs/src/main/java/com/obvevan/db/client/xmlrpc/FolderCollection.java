// Stand-in for the XML database's collections (the real database server can't be had): see README, stubs/.
// A collection is a folder, a sub-collection a sub-folder, a document a file <key>.xml; the
// configuration that createCollection received is kept in the folder as collection.cfg.
package com.obvevan.db.client.xmlrpc;

import com.obvevan.db.client.CollectionClient;
import com.obvevan.db.client.ContentClient;
import com.obvevan.db.client.ResultSetClient;
import com.obvevan.db.client.dbXMLClient;
import com.obvevan.util.dbXMLException;
import com.obvevan.xml.dom.DOMHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jaxen.Function;
import org.jaxen.FunctionCallException;
import org.jaxen.SimpleNamespaceContext;
import org.jaxen.XPathFunctionContext;
import org.jaxen.dom.DOMXPath;
import org.jaxen.function.StringFunction;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class FolderCollection implements CollectionClient {
    static final String CONFIG = "collection.cfg";
    private static final XPathFunctionContext FUNCTIONS = new XPathFunctionContext();
    static {
        FUNCTIONS.registerFunction(null, "StringEquals", comparison(true));
        FUNCTIONS.registerFunction(null, "StringDiffers", comparison(false));
    }

    private final dbXMLClient client;
    private final File root;
    /** Path below the root collection, "" for the root itself. */
    private final String path;

    FolderCollection(dbXMLClient client, File root, String path) {
        this.client = client;
        this.root = root;
        this.path = path;
    }

    /** Resolves "a/b" or "/db/a/b" from the root folder; throws when the collection does not exist. */
    static FolderCollection open(dbXMLClient client, File root, String path) throws dbXMLException {
        String p = path == null ? "" : path.trim();
        if (p.equals("/db") || p.startsWith("/db/")) {
            p = p.substring(3);
        }
        p = p.replaceAll("^/+|/+$", "");
        if (!new File(root, p).isDirectory()) {
            throw new dbXMLException("Collection not found: /db" + (p.length() == 0 ? "" : "/" + p));
        }
        return new FolderCollection(client, root, p);
    }

    private File folder() {
        return new File(root, path);
    }

    private File file(String key) {
        return new File(folder(), key + ".xml");
    }

    public CollectionClient getCollection(String name) throws dbXMLException {
        return open(client, root, path.length() == 0 ? name : path + "/" + name);
    }

    public String getCanonicalName() {
        return path.length() == 0 ? "/db" : "/db/" + path;
    }

    public String getName() {
        return path.length() == 0 ? "db" : folder().getName();
    }

    public CollectionClient getParentCollection() throws dbXMLException {
        if (path.length() == 0) {
            throw new dbXMLException("The root collection has no parent");
        }
        int slash = path.lastIndexOf('/');
        return new FolderCollection(client, root, slash < 0 ? "" : path.substring(0, slash));
    }

    public dbXMLClient getClient() {
        return client;
    }

    public ResultSetClient queryCollection(String style, String query, Map nsMap) throws dbXMLException {
        List<Object[]> results = new ArrayList<Object[]>();
        for (String key : listKeys()) {
            query(query, nsMap, key, results);
        }
        return new FolderResultSet(this, results);
    }

    public ResultSetClient queryDocument(String style, String query, Map nsMap, String key) throws dbXMLException {
        List<Object[]> results = new ArrayList<Object[]>();
        query(query, nsMap, key, results);
        return new FolderResultSet(this, results);
    }

    /** Adds {node, key} for each result of the XPath expression on one document. */
    private void query(String query, Map nsMap, String key, List<Object[]> results) throws dbXMLException {
        Document doc = getDocument(key);
        try {
            DOMXPath xpath = new DOMXPath(query);
            xpath.setFunctionContext(FUNCTIONS);
            if (nsMap != null) {
                xpath.setNamespaceContext(new SimpleNamespaceContext(nsMap));
            }
            for (Object o : xpath.selectNodes(doc)) {
                results.add(new Object[] { o instanceof org.w3c.dom.Node ? o : doc.createTextNode(StringFunction.evaluate(o, xpath.getNavigator())), key });
            }
        } catch (org.jaxen.JaxenException e) {
            throw new dbXMLException("Invalid query '" + query + "': " + e.getMessage(), e);
        }
    }

    private String[] listKeys() {
        List<String> keys = new ArrayList<String>();
        File[] files = folder().listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isFile() && f.getName().endsWith(".xml")) {
                keys.add(f.getName().substring(0, f.getName().length() - 4));
            }
        }
        String[] ret = keys.toArray(new String[keys.size()]);
        Arrays.sort(ret);
        return ret;
    }

    public Document getDocument(String key) throws dbXMLException {
        try {
            return DOMHelper.parse(existing(key));
        } catch (dbXMLException e) {
            throw e;
        } catch (Exception e) {
            throw new dbXMLException("Can't read document '" + key + "': " + e.getMessage(), e);
        }
    }

    public String getDocumentAsText(String key) throws dbXMLException {
        try {
            return new String(Files.readAllBytes(existing(key).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new dbXMLException("Can't read document '" + key + "'", e);
        }
    }

    private File existing(String key) throws dbXMLException {
        File f = file(key);
        if (!f.isFile()) {
            throw new dbXMLException("Document '" + key + "' not found in " + getCanonicalName());
        }
        return f;
    }

    public synchronized String insertDocumentAsText(String document) throws dbXMLException {
        Document doc;
        try {
            doc = DOMHelper.parse(document);
        } catch (Exception e) {
            throw new dbXMLException("Not a well-formed document: " + e.getMessage(), e);
        }
        String key = Long.toHexString(System.currentTimeMillis());
        for (int i = 1; file(key).exists(); i++) {
            key = Long.toHexString(System.currentTimeMillis()) + "-" + i;
        }
        setDocument(key, doc);
        return key;
    }

    public void setDocument(String key, Document document) throws dbXMLException {
        write(file(key), document);
    }

    static void write(File f, Document document) throws dbXMLException {
        try {
            Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + DOMHelper.toText(document) + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new dbXMLException("Can't write " + f, e);
        }
    }

    public ContentClient getContent(final String key) throws dbXMLException {
        final Document doc = getDocument(key);
        return new ContentClient() {
            public Document getDocument() {
                return doc;
            }
        };
    }

    public void remove(String key) throws dbXMLException {
        if (!existing(key).delete()) {
            throw new dbXMLException("Can't remove document '" + key + "'");
        }
    }

    public String[] listCollections() {
        List<String> names = new ArrayList<String>();
        File[] files = folder().listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) {
                names.add(f.getName());
            }
        }
        String[] ret = names.toArray(new String[names.size()]);
        Arrays.sort(ret);
        return ret;
    }

    public CollectionClient createCollection(String name, Document configuration) throws dbXMLException {
        File dir = new File(folder(), name);
        if (dir.exists() || !dir.mkdirs()) {
            throw new dbXMLException("Can't create collection '" + name + "' in " + getCanonicalName());
        }
        if (configuration != null) {
            write(new File(dir, CONFIG), configuration);
        }
        return getCollection(name);
    }

    public void dropCollection(String name) throws dbXMLException {
        File dir = ((FolderCollection) getCollection(name)).folder();
        try {
            Files.walk(dir.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new dbXMLException("Can't drop collection '" + name + "'", e);
        }
    }

    /** The class names of the <trigger> entries of the collection's configuration. */
    public String[] listTriggers() throws dbXMLException {
        NodeList triggers = triggers();
        String[] ret = new String[triggers.getLength()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = ((Element) triggers.item(i)).getAttribute("class");
        }
        return ret;
    }

    public void dropTrigger(String id) throws dbXMLException {
        NodeList triggers = triggers();
        for (int i = 0; i < triggers.getLength(); i++) {
            Element t = (Element) triggers.item(i);
            if (id.equals(t.getAttribute("class"))) {
                t.getParentNode().removeChild(t);
                write(new File(folder(), CONFIG), t.getOwnerDocument());
                return;
            }
        }
        throw new dbXMLException("No trigger '" + id + "' on " + getCanonicalName());
    }

    private NodeList triggers() throws dbXMLException {
        File cfg = new File(folder(), CONFIG);
        if (!cfg.isFile()) {
            return DOMHelper.newDocument().getElementsByTagName("trigger");
        }
        try {
            return DOMHelper.parse(cfg).getElementsByTagName("trigger");
        } catch (Exception e) {
            throw new dbXMLException("Can't read the configuration of " + getCanonicalName(), e);
        }
    }

    private static Function comparison(final boolean equal) {
        return new Function() {
            public Object call(org.jaxen.Context context, List args) throws FunctionCallException {
                if (args.size() != 2) {
                    throw new FunctionCallException("Two arguments expected");
                }
                String a = StringFunction.evaluate(args.get(0), context.getNavigator());
                String b = StringFunction.evaluate(args.get(1), context.getNavigator());
                return Boolean.valueOf(a.equals(b) == equal);
            }
        };
    }
}
