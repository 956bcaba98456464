/*
 * Declares the three variables IteratorTag sets for each row, col, key and result, all scoped to
 * the tag body. Col and key are always Strings. Result is a String when the text attribute is
 * true, ignoring case, and a DOM Document otherwise, mirroring the text flag in IteratorTag's
 * setVariables.
 */
package com.obvevan.db.enterprise.jsp;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Identifies the variables set by an IteratorTag.
 */
public final class IteratorTagInfo
    extends TagExtraInfo
{
    /**
     * Both type names are resolved once at class initialization.
     */
    private static final String STRING_CLASS = getStringClass().getName();
    private static final String DOCUMENT_CLASS = getDocumentClass().getName();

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

    static Class documentClass;
    private static Class getDocumentClass() 
    {
        if (documentClass == null)
            documentClass = loadClass("org.w3c.dom.Document");
        return documentClass;
    }

    public VariableInfo[] getVariableInfo(TagData data)
    {
        // The names are fixed rather than taken from attributes, so nested iterators share these
        // same names.
        VariableInfo[] vars = new VariableInfo[3];
        vars[0] = new VariableInfo(
            IteratorTag.COL,
            STRING_CLASS,
            true,
            VariableInfo.NESTED
        );
        vars[1] = new VariableInfo(
            IteratorTag.KEY,
            STRING_CLASS,
            true,
            VariableInfo.NESTED
        );
        // An absent text attribute compares as false and selects the Document type, which matches
        // IteratorTag's default of text being false.
        if ("TRUE".equalsIgnoreCase(data.getAttributeString(IteratorTag.TEXT)))
        {
            vars[2] = new VariableInfo(
                IteratorTag.RESULT,
                STRING_CLASS,
                true,
                VariableInfo.NESTED
            );
        }
        else
        {
            vars[2] = new VariableInfo(
                IteratorTag.RESULT,
                DOCUMENT_CLASS,
                true,
                VariableInfo.NESTED
            );
        }
        return vars;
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
