/*
 * Tells the JSP translator about the one scripting variable a CollectionTag declares. The variable
 * is named by the tag's name attribute, typed as the collection client class, and visible after
 * the closing tag, where CollectionTag has placed the collection in page scope.
 */
package com.obvevan.db.enterprise.jsp;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Identifies the Collection created by a CollectionTag.
 */
public final class CollectionTagInfo
    extends TagExtraInfo
{
    /**
     * Runs getCollectionClient during static initialization. The cache field below has no
     * initializer, so the class stored here is not reset when its declaration is reached.
     */
    private static final String COLLECTION_CLASS = getCollectionClient().getName();

    /**
     * Lazily initialize for Class.forName()
     */
    static Class collectionClientClass;
    private static Class getCollectionClient()
    {
        if (collectionClientClass == null)
            collectionClientClass = loadClass("com.obvevan.db.client.CollectionClient");
        return collectionClientClass;
    }

    public VariableInfo[] getVariableInfo(TagData data)
    {
        return new VariableInfo[] {
            new VariableInfo(
                data.getAttributeString(CollectionTag.NAME),
                COLLECTION_CLASS,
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
            // A missing class becomes a NoClassDefFoundError that keeps the lookup failure as its
            // cause, so callers need no checked exception handling.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }
}
