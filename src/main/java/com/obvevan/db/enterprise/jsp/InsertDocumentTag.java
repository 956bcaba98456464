package com.obvevan.db.enterprise.jsp;

import com.obvevan.db.client.CollectionClient;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * A JSP Tag used to insert a document into a Collection.
 */
public class InsertDocumentTag
    extends BodyTagSupport
{
    static final String NAME = "name";
    static final String COLLECTION = "collection";

    private String name;
    private String collection;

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
     * Returns the Collection.
     * @return String
     */
    public String getCollection()
    {
        return collection;
    }

    /**
     * Sets the Collection.
     * @param collection The collection to set
     */
    public void setCollection(String collection)
    {
        this.collection = collection;
    }

    /**
     * Runs at the end tag so the buffered body is complete. Inserts the body as a new document and
     * stores the returned key under name if name is given.
     */
    public int doEndTag()
        throws JspException
    {
        Object obj = pageContext.getAttribute(collection);
        if (obj == null || !(obj instanceof CollectionClient))
            throw new JspException("No Collection named '"
                + collection + "' has been declared");

        CollectionClient col = (CollectionClient)obj;
        try
        {
            BodyContent content = getBodyContent();
            // Trimming drops the whitespace around the markup in the JSP source, so an XML
            // declaration still comes first.
            String doc = content.getString().trim();
            String id = col.insertDocumentAsText(doc);
            if (name != null)
                pageContext.setAttribute(name, id);
        }
        catch(Exception e)
        {
            // Any failure, including a missing body, is reported as this JspException.
            throw new JspException("Can't insert Document on Collection '"
                + collection + "'", e);
        }

        return SKIP_BODY;
    }
}
