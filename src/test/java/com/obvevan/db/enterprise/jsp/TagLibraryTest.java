/*
 * Runs the tag library as Tomcat serves it: the database server on a copy of stubs/db at a free
 * port and Tomcat at a port it picks, both started once by start() through ExampleServer and
 * stopped by stop(). example.jsp is fetched once into page, and most tests only cut their
 * heading's section out of that stored text with section(). The session test fetches the page
 * again with the first response's cookie, the undeclared test expects undeclared.jsp to fail with
 * status 500, and the tag-info test calls isValid directly on TagData built by data().
 */
package com.obvevan.db.enterprise.jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvevan.db.client.dbXMLClient;
import com.obvevan.db.server.Server;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.tagext.TagData;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tags as Tomcat runs them in the example pages (src/test/webapp), on a copy of the
 * sample database; example.jsp is fetched once, and each test reads its part.
 */
public class TagLibraryTest
{
    private static int dbPort;
    private static Server server;
    private static Tomcat tomcat;
    private static String page;

    @BeforeClass
    public static void start()
        throws Exception
    {
        // Binding port 0 yields a free port, closed again so the database server can bind it.
        try (ServerSocket free = new ServerSocket(0))
        {
            dbPort = free.getLocalPort();
        }
        server = ExampleServer.startDatabase(dbPort);
        // Port 0 lets Tomcat choose; get() reads the port actually bound from the connector.
        tomcat = ExampleServer.startTomcat(0, dbPort);
        HttpURLConnection con = get("/example.jsp", null);
        assertEquals(200, con.getResponseCode());
        // Shared by every section test, so those tests all read this one rendering of the page.
        page = body(con);
    }

    @AfterClass
    public static void stop()
        throws Exception
    {
        tomcat.stop();
        tomcat.destroy();
        server.shutDown(0);
    }

    @Test
    public void connectionKeepsOneClientPerPropertiesInTheSession()
        throws Exception
    {
        HttpURLConnection first = get("/example.jsp", null);
        body(first);
        // The cookie up to the first ; is JSESSIONID=id; the name is stripped to look up the
        // session in the context at the root path.
        String cookie = first.getHeaderField("Set-Cookie").split(";")[0];
        HttpSession session = ((Context)tomcat.getHost().findChild("")).getManager()
            .findSession(cookie.substring("JSESSIONID=".length())).getSession();
        // The property tags' values, sorted by name.
        String id = "dbxml:host=localhost;pass=tiger;port=" + dbPort + ";user=scott";
        Object client = session.getAttribute(id);
        assertTrue(client instanceof dbXMLClient);

        // A second request in the same session must find the very same client object, not a new
        // one.
        body(get("/example.jsp", cookie));
        assertSame(client, session.getAttribute(id));
    }

    @Test
    public void getDocumentPrintsTheDocumentWithoutItsDeclaration()
        throws Exception
    {
        String file = new String(Files.readAllBytes(Paths.get("stubs/db/paye/1001-01.xml")),
            StandardCharsets.UTF_8);
        assertTrue(file.startsWith("<?xml "));
        String printed = section("Document 1001-01");
        assertTrue(printed.contains("<textarea rows=\"4\" cols=\"100\">"
            + file.substring(file.indexOf('\n') + 1) + "</textarea>"));
        assertFalse(printed.contains("<?xml"));
    }

    @Test
    public void getDocumentKeepsTheDocumentAsText()
    {
        String text = section("Document grades");
        assertTrue(text.contains("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Referentiel>"));
        assertTrue(text.contains("<Grade Code=\"TEC\" Libelle=\"Technicien\"/>"));
    }

    @Test
    public void insertDocumentPrintsTheNewKey()
    {
        // Pulls the text between <p>Key: and </p>; (?s) lets .* cross lines, and with no match the
        // whole section is kept, which the check below rejects because it contains <.
        String key = section("Document inserted").replaceAll("(?s).*<p>Key: ([^<]*)</p>.*", "$1");
        assertTrue(key, key.matches("[^<\\s]+"));
        // The queries below run on the collection that now holds it.
        assertTrue(section("Query /key/@LibelleBudget").contains("<li>/db/paye/" + key + ": "));
    }

    @Test
    public void queryPrintsResultsAsText()
    {
        String results = section("Query /key[@CodeBudget='01']");
        // Both budget-01 records, for 1001 and 3003, appear one right after the other, and the
        // budget-02 record is absent.
        assertTrue(results.contains("<key CodeBudget=\"01\" CodeCollectivite=\"1001\""
            + " LibelleBudget=\"Budget principal\" LibelleCollectivite=\"Commune de Valmont\"/>"
            + "<key CodeBudget=\"01\" CodeCollectivite=\"3003\""));
        assertFalse(results.contains("Service des eaux"));
    }

    @Test
    public void queryPrintsResultsAsHtml()
    {
        String results = section("Query /Referentiel/Grade");
        // In HTML output the angle brackets are escaped and each result ends with <br/> and a
        // newline, all within one paragraph.
        assertTrue(results.contains("<p>&lt;Grade Code=\"ADJ\" Libelle=\"Adjoint administratif\"/&gt;<br/>\n"
            + "&lt;Grade Code=\"RED\""));
        assertTrue(results.contains("&lt;Grade Code=\"TEC\" Libelle=\"Technicien\"/&gt;<br/>\n</p>"));
    }

    @Test
    public void iteratorWalksANamedQuery()
    {
        String items = section("Query /key/@LibelleBudget");
        assertTrue(items.contains("<li>/db/paye/1001-01: Budget principal</li>"));
        assertTrue(items.contains("<li>/db/paye/1001-02: Service des eaux</li>"));
        assertTrue(items.contains("<li>/db/paye/2002-01: Budget principal</li>"));
    }

    @Test
    public void undeclaredNamesFailWithTheTagsMessage()
        throws Exception
    {
        // The page's error text shows the apostrophes as &#39;; the query parameter selects which
        // undeclared name the page uses.
        assertFails("", "No Collection named &#39;nocol&#39; has been declared");
        assertFails("?missing=connection", "No Connection named &#39;nocon&#39; has been declared");
        assertFails("?missing=query", "No query named &#39;norows&#39; has been declared");
    }

    @Test
    public void tagExtraInfoRejectsOutputSettingsWithAName()
    {
        QueryTagInfo query = new QueryTagInfo();
        assertTrue(query.isValid(data("name", "rows")));
        assertTrue(query.isValid(data("html", "true")));
        // A name alongside an output setting is rejected, while either one alone is accepted.
        assertFalse(query.isValid(data("name", "rows", "html", "false")));

        GetDocumentTagInfo doc = new GetDocumentTagInfo();
        assertTrue(doc.isValid(data("name", "doc", "text", "true")));
        assertTrue(doc.isValid(data("prefix", "false")));
        assertFalse(doc.isValid(data("name", "doc", "prefix", "true")));
        assertFalse(doc.isValid(data("prefix", "false", "text", "true")));
    }

    private static TagData data(String... attributes)
    {
        // Arguments are taken in name-value pairs; an odd last argument is dropped by the integer
        // division.
        Object[][] atts = new Object[attributes.length / 2][];
        for (int i = 0; i < atts.length; i++)
            atts[i] = new Object[] { attributes[2 * i], attributes[2 * i + 1] };
        return new TagData(atts);
    }

    private static void assertFails(String query, String message)
        throws IOException
    {
        HttpURLConnection con = get("/undeclared.jsp" + query, null);
        assertEquals(500, con.getResponseCode());
        assertTrue(body(con).contains("javax.servlet.jsp.JspException: " + message));
    }

    /** The part of example.jsp from the heading that starts with title to the next heading. */
    private static String section(String title)
    {
        // Titles match as a prefix of the heading text.
        int start = page.indexOf("<h2>" + title);
        assertTrue(title, start >= 0);
        // Searching from start + 1 skips this section's own heading; with no later heading the
        // section runs to the end of the page.
        int end = page.indexOf("<h2>", start + 1);
        return page.substring(start, end < 0 ? page.length() : end);
    }

    private static HttpURLConnection get(String path, String cookie)
        throws IOException
    {
        HttpURLConnection con = (HttpURLConnection)new URL("http://localhost:"
            + tomcat.getConnector().getLocalPort() + path).openConnection();
        if (cookie != null)
            con.setRequestProperty("Cookie", cookie);
        return con;
    }

    private static String body(HttpURLConnection con)
        throws IOException
    {
        // For status 400 and above getInputStream throws, so the error stream is read instead;
        // that is how assertFails sees the 500 page.
        try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
