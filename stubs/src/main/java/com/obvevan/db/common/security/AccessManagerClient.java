// Stand-in for the XML database's access manager (the real database server can't be had): see README, stubs/.
// Users (with password and roles), roles and the access list live in the document "security" of the
// collection "system":
//   <security><role name="admin"/><user name="scott" password="tiger"><role name="admin"/></user>
//             <access path="/" role="admin" permissions="15"/></security>
package com.obvevan.db.common.security;

import com.obvevan.db.client.CollectionClient;
import com.obvevan.db.client.dbXMLClient;
import com.obvevan.util.dbXMLException;
import com.obvevan.xml.dom.DOMHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AccessManagerClient {
    public static final String COLLECTION = "system";
    public static final String DOCUMENT = "security";

    private final dbXMLClient client;

    public AccessManagerClient(dbXMLClient client) {
        this.client = client;
    }

    public String[] listUsers() throws dbXMLException {
        return names(children(load().getDocumentElement(), "user"));
    }

    public String[] listRoles() throws dbXMLException {
        return names(children(load().getDocumentElement(), "role"));
    }

    public String[] listRolesForUser(String user) throws dbXMLException {
        return names(children(user(load(), user), "role"));
    }

    /** Role -> Integer permissions on the collection path (with or without its leading /db). */
    public Map listAccessControl(String path) throws dbXMLException {
        Map<String, Integer> ret = new LinkedHashMap<String, Integer>();
        for (Element a : children(load().getDocumentElement(), "access")) {
            if (normalize(path).equals(a.getAttribute("path"))) {
                ret.put(a.getAttribute("role"), Integer.valueOf(a.getAttribute("permissions")));
            }
        }
        return ret;
    }

    public void removeUser(String user) throws dbXMLException {
        Document doc = load();
        Element u = user(doc, user);
        u.getParentNode().removeChild(u);
        save(doc);
    }

    public void grant(String path, String role, int permissions) throws dbXMLException {
        Document doc = load();
        Element access = null;
        for (Element a : children(doc.getDocumentElement(), "access")) {
            if (normalize(path).equals(a.getAttribute("path")) && role.equals(a.getAttribute("role"))) {
                access = a;
            }
        }
        if (access == null) {
            access = doc.createElement("access");
            access.setAttribute("path", normalize(path));
            access.setAttribute("role", role);
            doc.getDocumentElement().appendChild(access);
        }
        access.setAttribute("permissions", String.valueOf(permissions));
        save(doc);
    }

    static String normalize(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        if (p.equals("/db") || p.startsWith("/db/")) {
            p = p.substring(3);
        }
        p = p.replaceAll("/+$", "");
        return p.length() == 0 ? "/" : p;
    }

    private Element user(Document doc, String name) throws dbXMLException {
        for (Element u : children(doc.getDocumentElement(), "user")) {
            if (name.equals(u.getAttribute("name"))) {
                return u;
            }
        }
        throw new dbXMLException("No user '" + name + "'");
    }

    private Document load() throws dbXMLException {
        try {
            return client.getCollection(COLLECTION).getDocument(DOCUMENT);
        } catch (dbXMLException e) {
            Document doc = DOMHelper.newDocument();
            doc.appendChild(doc.createElement("security"));
            return doc;
        }
    }

    private void save(Document doc) throws dbXMLException {
        CollectionClient system;
        try {
            system = client.getCollection(COLLECTION);
        } catch (dbXMLException e) {
            system = client.getDatabase().createCollection(COLLECTION, null);
        }
        system.setDocument(DOCUMENT, doc);
    }

    static List<Element> children(Element parent, String tag) {
        List<Element> ret = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tag.equals(n.getNodeName())) {
                ret.add((Element) n);
            }
        }
        return ret;
    }

    private static String[] names(List<Element> elements) {
        String[] ret = new String[elements.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = elements.get(i).getAttribute("name");
        }
        return ret;
    }

    /** Whether the security document at that path lets the user in: a database with no user lets anyone in. */
    public static boolean accepts(java.io.File securityDocument, String user, String pass) throws Exception {
        if (!securityDocument.isFile()) {
            return true;
        }
        List<Element> users = children(DOMHelper.parse(securityDocument).getDocumentElement(), "user");
        for (Element u : users) {
            if (u.getAttribute("name").equals(user) && u.getAttribute("password").equals(pass)) {
                return true;
            }
        }
        return users.isEmpty();
    }
}
