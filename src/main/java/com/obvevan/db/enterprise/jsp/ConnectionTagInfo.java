/*
 * Declares to the JSP translator the variable a ConnectionTag creates. It is named by the tag's
 * name attribute, typed as the database client interface, and usable after the closing tag, where
 * ConnectionTag has stored the client in page scope.
 */
package com.obvevan.db.enterprise.jsp;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Identifies the Connection created by a ConnectionTag.
 */
public final class ConnectionTagInfo
    extends TagExtraInfo
{
    /**
     * Computed during static initialization, before the cache field's declaration is reached. That
     * declaration has no initializer, so the loaded class stays cached.
     */
    private static final String CONNECTION_CLASS = getDBXMLClient().getName();

    /**
     * Lazily initialize for Class.forName()
     */
    static Class dbXMLClientClass;
    private static Class getDBXMLClient() 
    {
        if (dbXMLClientClass == null)
            dbXMLClientClass = loadClass("com.obvevan.db.client.dbXMLClient");
        return dbXMLClientClass;
    }

    public VariableInfo[] getVariableInfo(TagData data)
    {
        return new VariableInfo[] {
            new VariableInfo(
                data.getAttributeString(ConnectionTag.NAME),
                CONNECTION_CLASS,
                true,
                VariableInfo.AT_END
            )
        };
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
