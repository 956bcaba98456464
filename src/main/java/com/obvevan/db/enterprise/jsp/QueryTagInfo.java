/*
 * Declares the result set variable a QueryTag stores when given a name, usable after the closing
 * tag, and rejects combining name with html. Without a name, QueryTag prints each result instead,
 * so no variable is declared.
 */
package com.obvevan.db.enterprise.jsp;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Identifies the ResultSet created by a QueryTag.
 */
public final class QueryTagInfo
    extends TagExtraInfo
{
    /**
     * Resolved once during static initialization through loadClass.
     */
    private static final String RESULTSET_CLASS = getResultSetClient().getName();

    /**
     * Lazily initialize for Class.forName()
     */
    static Class resultSetClientClass;
    private static Class getResultSetClient() 
    {
        if (resultSetClientClass == null)
            resultSetClientClass = loadClass("com.obvevan.db.client.ResultSetClient");
        return resultSetClientClass;
    }

    public VariableInfo[] getVariableInfo(TagData data)
    {
        if (data.getAttribute(QueryTag.NAME) != null)
        {
            return new VariableInfo[] {
                new VariableInfo(
                    data.getAttributeString(QueryTag.NAME),
                    RESULTSET_CLASS,
                    true,
                    VariableInfo.AT_END
                )
            };
        }
        return new VariableInfo[0];
    }

    /**
     * html only shapes printed output, which a named query never produces. The test is on
     * presence, so even html="false" beside a name is rejected, while html alone or name alone
     * passes.
     */
    public boolean isValid(TagData data)
    {
        // Can't have both!
        boolean nameSpec = data.getAttribute(QueryTag.NAME) != null;
        boolean htmlSpec = data.getAttribute(QueryTag.HTML) != null;

        // Invalid statement: name + html
        return !nameSpec || !htmlSpec;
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
