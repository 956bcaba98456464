package com.obvevan.db.enterprise.jsp;

import com.obvevan.db.client.CollectionClient;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * A JSP Tag used to retrieve a document from a Collection.
 */
public class GetDocumentTag
    extends TagSupport
{
    static final String NAME = "name";
    static final String COLLECTION = "collection";
    static final String KEY = "key";
    static final String PREFIX = "prefix";
    static final String TEXT = "text";

    private String name;
    private String collection;
    private String key;
    private boolean text;
    /**
     * The XML declaration is printed unless prefix is set to false.
     */
    private boolean prefix = true;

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
     * Returns the key.
     * @return String
     */
    public String getKey()
    {
        return key;
    }

    /**
     * Sets the Key.
     * @param key The key to set
     */
    public void setKey(String key)
    {
        this.key = key;
    }

    /**
     * Returns the prefix.
     * @return boolean
     */
    public boolean isPrefix()
    {
        return prefix;
    }

    /**
     * Sets the Prefix.
     * @param prefix The prefix to set
     */
    public void setPrefix(boolean prefix)
    {
        this.prefix = prefix;
    }

    /**
     * Returns the text.
     * @return boolean
     */
    public boolean isText()
    {
        return text;
    }

    /**
     * Sets the Text.
     * @param text The text to set
     */
    public void setText(boolean text)
    {
        this.text = text;
    }

    /**
     * With a name, the document is stored in page scope and nothing is printed. Without a name,
     * the document text is written to the page.
     */
    public int doStartTag()
        throws JspException
    {
        Object obj = pageContext.getAttribute(collection);
        if (obj == null || !(obj instanceof CollectionClient))
            throw new JspException("No Collection named '"
                + collection + "' has been declared");

        CollectionClient col = (CollectionClient)obj;
        try
        {
            if (name != null)
            {
                // text picks a String. Otherwise the result of getDocument is stored, and
                // GetDocumentTagInfo declares that as an org.w3c.dom.Document.
                if (text)
                    pageContext.setAttribute(name, col.getDocumentAsText(key));
                else
                    pageContext.setAttribute(name, col.getDocument(key));
            }
            else
            {
                String document = col.getDocumentAsText(key);
                // Drops only the first line, and only when it is an XML declaration. For example
                // "<?xml version=\"1.0\"?>\n<a/>" prints as "<a/>".
                if (!prefix && document.startsWith("<?xml "))
                {
                    int idx = document.indexOf('\n');
                    // A declaration with no newline after it leaves the document printed whole.
                    if (idx != -1)
                        document = document.substring(idx + 1);
                }

                pageContext.getOut().print(document);
            }
        }
        catch(Exception e)
        {
            // Any failure, including an IOException from printing, is reported with the key and
            // the collection name.
            throw new JspException("Can't read Document '"
                + key + "' from Collection '"
                + collection + "'", e);
        }

        return SKIP_BODY;
    }
}
