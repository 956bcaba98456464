/*
 * Repeats its body once per row of a result set that an earlier tag left in page scope under the
 * name given by the query attribute. Before each pass it writes the row's collection name, key and
 * result into page attributes with fixed names. After each pass it moves the buffered body output
 * to the enclosing writer. The rs field carries the cursor from doStartTag into the doAfterBody
 * calls.
 */
package com.obvevan.db.enterprise.jsp;

import com.obvevan.db.client.ResultSetClient;
import com.obvevan.util.dbXMLException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * A JSP Tag used to iterate over a ResultSet.
 */
public class IteratorTag
    extends BodyTagSupport
{
    /**
     * QUERY and TEXT name tag attributes, while COL, KEY and RESULT are the fixed page attribute
     * names each row is published under.
     */
    static final String QUERY = "query";
    static final String COL = "col";
    static final String KEY = "key";
    static final String RESULT = "result";
    static final String TEXT = "text";

    private String query;
    private ResultSetClient rs;
    private boolean text;

    /**
     * Returns the query.
     * @return String
     */
    public String getQuery()
    {
        return query;
    }

    /**
     * Sets the query.
     * @param query The query to set
     */
    public void setQuery(String query)
    {
        this.query = query;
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

    public int doStartTag()
        throws JspException
    {
        Object obj = pageContext.getAttribute(query);
        if (obj == null || !(obj instanceof ResultSetClient))
            throw new JspException("No query named '"
                + query + "' has been declared");

        rs = (ResultSetClient)obj;
        try
        {
            // An empty result set skips the body entirely and sets no variables.
            if (rs.next())
            {
                setVariables();

                return EVAL_BODY_TAG;
            }
        }
        catch(dbXMLException e)
        {
            throw new JspException("Error processing ResultSet from '"
                + query + "'", e);
        }

        return SKIP_BODY;
    }

    private void setVariables()
        throws dbXMLException
    {
        pageContext.setAttribute(COL, rs.getResultCollection().getCanonicalName());
        String key = rs.getResultKey();
        // A null key leaves the key attribute as it was, so it can still hold the previous row's
        // value.
        if (key != null)
            pageContext.setAttribute(IteratorTag.KEY, key);

        if (text)
            pageContext.setAttribute(IteratorTag.RESULT, rs.getResultAsText());
        else
            pageContext.setAttribute(IteratorTag.RESULT, rs.getResult());
    }

    public int doAfterBody()
        throws JspException
    {
        try
        {
            // Print output
            String body = bodyContent.getString();
            // Clearing after copying keeps each pass's output from being written again on the next
            // pass.
            bodyContent.clearBody();
            bodyContent.getEnclosingWriter().write(body);

            if (rs.next())
            {
                setVariables();
                return EVAL_BODY_TAG;
            }
        }
        catch(Exception e)
        {
            throw new JspException("Error processing ResultSet from '"
                + query + "'", e);
        }

        return SKIP_BODY;
    }
}
