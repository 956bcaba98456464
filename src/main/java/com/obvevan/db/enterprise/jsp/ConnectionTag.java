package com.obvevan.db.enterprise.jsp;

import com.obvevan.db.client.dbXMLClient;
import com.obvevan.util.dbXMLException;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * A JSP Tag used to obtain a connection.
 */
public class ConnectionTag
    extends BodyTagSupport
    implements PropertyContainer
{
    private static final String ID_PREFIX = "dbxml:";
    /**
     * Used as the driver when no driver attribute is given.
     */
    private static final String DEFAULT_DRIVER = getDBXMLClientImpl().getName();

    /**
     * Lazily initialize for Class.forName()
     */
    static Class dbXMLClientImplClass;
    private static Class getDBXMLClientImpl() 
    {
        if (dbXMLClientImplClass == null)
            dbXMLClientImplClass = loadClass("com.obvevan.db.client.xmlrpc.dbXMLClientImpl");
        return dbXMLClientImplClass;
    }

    static final String NAME = "name";
    static final String DRIVER = "driver";

    private String name;
    private String driver = DEFAULT_DRIVER;
    /**
     * A TreeMap keeps the keys sorted. getConnectionID then builds the same string for the same
     * properties in whatever order they were set.
     */
    private Map props = new TreeMap();

    /**
     * Returns the name.
     * @return String
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name.
     * @param name The name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }
    /**
     * Returns the driver.
     * @return String
     */
    public String getDriver()
    {
        return driver;
    }

    /**
     * Sets the driver.
     * @param driver The driver to set
     */
    public void setDriver(String driver)
    {
        this.driver = driver;
    }

    /**
     * Called by nested tags through PropertyContainer. A repeated name replaces the earlier value.
     */
    public void setProperty(String name, String value)
    {
        props.put(name, value);
    }

    /**
     * The work is done at the end tag, so nested property tags have filled props before the
     * connection ID is built.
     */
    public int doEndTag()
        throws JspException
    {
        // Same properties will map to the same client object
        String conID = getConnectionID();

        // Do we already have a connection to this dbXML database?
        dbXMLClient client = (dbXMLClient)pageContext.getSession().getAttribute(conID);
        // Clients are kept in session scope, one per set of properties, and are reused by later
        // pages in the same session.
        if (client == null)
        {
            // Create the dbXMLClient
            try
            {
                // A public no-argument constructor is needed. Any failure, including a class that
                // is not a dbXMLClient, ends in the JspException below.
                client = (dbXMLClient)Class.forName(driver).newInstance();
            }
            catch(Exception ex)
            {
                throw new JspException("Driver '" + driver + "' could not be instantiated");
            }
            // Properties are copied before connect() so the connection uses them.
            client.getProperties().putAll(props);

            // Problem connecting is a catch-able exception
            try
            {
                // The client goes into the session only after connect() succeeds, so a client that
                // failed to connect is never reused.
                client.connect();

                // Success!
                pageContext.getSession().setAttribute(conID, client);
            }
            catch(dbXMLException e)
            {
                throw new JspException("Couldn't connect to dbXML Database", e);
            }
        }

        // Assign the client object to the provided variable
        pageContext.setAttribute(name, client);

        return SKIP_BODY;
    }

    /**
     * Returns the connection ID based on the contents of props.
     */
    private String getConnectionID()
    {
        // Only props go into the ID. For example {user=u, host=h} gives "dbxml:host=h;user=u", and
        // empty props give "dbxml:".
        StringBuffer sb = new StringBuffer(32);
        sb.append(ID_PREFIX);
        for(Iterator iter = props.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            sb.append(key + '=' + value);
            if (iter.hasNext())
                sb.append(';');
        }
        return sb.toString();
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }
}
