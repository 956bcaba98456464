/*
 * Tells the JSP translator what GetDocumentTag exposes and rejects attribute combinations the tag
 * cannot honour. With a name attribute, one variable of that name is declared after the closing
 * tag: a String when text is true and a DOM Document otherwise, matching the two branches in
 * GetDocumentTag. Without a name the document is printed, so no variable is declared.
 */
package com.obvevan.db.enterprise.jsp;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Identifies the Document created by a GetDocumentTag.
 */
public final class GetDocumentTagInfo
    extends TagExtraInfo
{
    private static final String STRING_CLASS = getStringClass().getName();
    /**
     * Both type names are resolved once at class initialization through loadClass. A missing class
     * surfaces there as NoClassDefFoundError.
     */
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
        if (data.getAttribute(GetDocumentTag.NAME) != null)
        {
            VariableInfo[] vars = new VariableInfo[1];
            // The comparison ignores case and is false for an absent attribute. So text="True"
            // declares a String, and a missing text declares a Document.
            if ("TRUE".equalsIgnoreCase(data.getAttributeString(GetDocumentTag.TEXT)))
            {
                vars[0] = new VariableInfo(
                    data.getAttributeString(GetDocumentTag.NAME),
                    STRING_CLASS,
                    true,
                    VariableInfo.AT_END
                );
            }
            else
            {
                vars[0] = new VariableInfo(
                    data.getAttributeString(GetDocumentTag.NAME),
                    DOCUMENT_CLASS,
                    true,
                    VariableInfo.AT_END
                );
            }
            return vars;
        }
        return new VariableInfo[0];
    }

    /**
     * Only checks whether attributes are present, not their values, so a name beside prefix="true"
     * is still rejected. For example, name with text passes both tests, while prefix="false" with
     * text fails the second.
     */
    public boolean isValid(TagData data)
    {
        // The prefix setting only applies to printed output, so it
        // can't be combined with a name or with the text setting
        boolean nameSpec = data.getAttribute(GetDocumentTag.NAME) != null;
        boolean pfxSpec = data.getAttribute(GetDocumentTag.PREFIX) != null;
        boolean textSpec = data.getAttribute(GetDocumentTag.TEXT) != null;

        // Validate According to rules
        return
            (!nameSpec || !pfxSpec) &&
            (!pfxSpec || !textSpec);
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
