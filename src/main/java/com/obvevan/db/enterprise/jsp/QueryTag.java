package com.obvevan.db.enterprise.jsp;

import com.obvevan.db.client.CollectionClient;
import com.obvevan.db.client.ResultSetClient;
import com.obvevan.xml.dom.TextWriter;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.w3c.dom.Node;

/**
 * A JSP Tag used to query a Collection.
 */
public class QueryTag
    extends BodyTagSupport
{
    static final String NAME = "name";
    static final String COLLECTION = "collection";
    static final String KEY = "key";
    static final String STYLE = "style";
    static final String HTML = "html";

    private String name;
    private String collection;
    private String key;
    private String style;
    private boolean html;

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
     * Returns the style.
     * @return String
     */
    public String getStyle()
    {
        return style;
    }

    /**
     * Sets the Style.
     * @param style The style to set
     */
    public void setStyle(String style)
    {
        this.style = style;
    }

    /**
     * Returns the html.
     * @return boolean
     */
    public boolean isHtml()
    {
        return html;
    }

    /**
     * Sets the Html.
     * @param html The html to set
     */
    public void setHtml(boolean html)
    {
        this.html = html;
    }

    /**
     * The body text is the query. With a name, the unread result set is stored for an IteratorTag.
     * Without a name, every row is written to the page.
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
            // Create nsMap
            Map nsMap = new HashMap();
            Enumeration values = getValues();
            // getValues() is checked for null before use, so a tag with no values set builds an
            // empty namespace map.
            while (values != null && values.hasMoreElements())
            {
                String key = (String)values.nextElement();
                Object value = getValue(key);
                // Values that are not Strings, and keys that are not namespace declarations, are
                // ignored.
                if (value != null && value instanceof String)
                {
                    // Is there a mapping?
                    if (key.startsWith("xmlns:"))
                    {
                        // "xmlns:" is 6 characters, so "xmlns:x" maps prefix "x".
                        String prefix = key.substring(6);
                        nsMap.put(prefix, value);
                    }
                    else if (key.equals("xmlns"))
                        nsMap.put("", value);
                }
            }

            // Perform the query
            BodyContent content = getBodyContent();
            String query = content.getString();

            ResultSetClient rs;
            // this.key is the key attribute, which the loop's local key shadows. With it set, a
            // single document is queried; otherwise the whole collection is.
            if (this.key != null)
                rs = col.queryDocument(style, query, nsMap, this.key);
            else
                rs = col.queryCollection(style, query, nsMap);

            // Process result
            if (name != null)
            {
                // Set it as a variable
                pageContext.setAttribute(name, rs);
            }
            else
            {
                // Write it below
                while(rs.next())
                {
                    // html applies only here, because isValid rejects html together with name.
                    if (html)
                    {
                        // Write results as HTML
                        Node n = rs.getResult();
                        TextWriter.writeHTML(n, pageContext.getOut());
                    }
                    else
                    {
                        // Write results as text
                        pageContext.getOut().write(rs.getResultAsText());
                    }
                }
            }
        }
        catch(Exception e)
        {
            System.out.println(e);
            throw new JspException("Can't perform query on Collection '"
                + collection + "'", e);
        }

        return SKIP_BODY;
    }
}
