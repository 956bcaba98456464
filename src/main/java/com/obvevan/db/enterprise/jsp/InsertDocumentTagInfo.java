/*
 * Declares the String variable that InsertDocumentTag fills with the identifier returned for the
 * inserted document. The variable takes its name from the name attribute and is usable after the
 * closing tag.
 */
package com.obvevan.db.enterprise.jsp;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Identifies the key created by a InsertDocumentTag.
 */
public final class InsertDocumentTagInfo
    extends TagExtraInfo
{
    /**
     * Resolved once at class initialization. loadClass turns a missing class into
     * NoClassDefFoundError.
     */
    private static final String ID_CLASS = getStringClass().getName();

    /**
     * Lazily initialize for Class.forName()
     */
    static Class stringClass;
    private static Class getStringClass() 
    {
        if (stringClass == null)
            stringClass = loadClass("java.lang.String");
        return stringClass;
    }

    public VariableInfo[] getVariableInfo(TagData data)
    {
        // InsertDocumentTag stores the identifier only when name is set. Without it nothing is
        // declared and an empty array is returned.
        if (data.getAttribute(InsertDocumentTag.NAME) != null)
        {
            return new VariableInfo[] {
                new VariableInfo(
                    data.getAttributeString(InsertDocumentTag.NAME),
                    ID_CLASS,
                    true,
                    VariableInfo.AT_END
                )
            };
        }
        return new VariableInfo[0];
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
