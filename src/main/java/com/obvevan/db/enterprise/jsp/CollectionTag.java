package com.obvevan.db.enterprise.jsp;

import com.obvevan.db.client.CollectionClient;
import com.obvevan.db.client.dbXMLClient;
import com.obvevan.util.dbXMLException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * A JSP Tag used to declare a Collection.
 */
public class CollectionTag
    extends TagSupport
{
    static final String NAME = "name";
    static final String CONNECTION = "connection";
    static final String PATH = "path";

    private String name;
    private String connection;
    private String path;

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
     * Returns the connection.
     * @return String
     */
    public String getConnection()
    {
        return connection;
    }

    /**
     * Sets the connection.
     * @param connection The connection to set
     */
    public void setConnection(String connection)
    {
        this.connection = connection;
    }

    /**
     * Returns the path.
     * @return String
     */
    public String getPath()
    {
        return path;
    }

    /**
     * Sets the path.
     * @param path The path to set
     */
    public void setPath(String path)
    {
        this.path = path;
    }

    /**
     * Looks up the client that a ConnectionTag stored in page scope under the connection
     * attribute, opens the collection at path and stores it in page scope under name. The tag has
     * no body, so the body is always skipped.
     */
    public int doStartTag()
        throws JspException
    {
        Object obj = pageContext.getAttribute(connection);
        // Fails when nothing is stored under that name, or when what is stored is not a
        // dbXMLClient.
        if (obj == null || !(obj instanceof dbXMLClient))
            throw new JspException("No Connection named '"
                + connection + "' has been declared");

        dbXMLClient client = (dbXMLClient)obj;
        try
        {
            CollectionClient col = client.getCollection(path);
            // The variable is visible only after the end tag, as CollectionTagInfo declares with
            // AT_END.
            pageContext.setAttribute(name, col);
        }
        catch(dbXMLException e)
        {
            // The dbXMLException is kept as the cause.
            throw new JspException("Can't connect to Collection '"
                + path + "' on Connection '" + connection + "'", e);
        }

        return SKIP_BODY;
    }
}
