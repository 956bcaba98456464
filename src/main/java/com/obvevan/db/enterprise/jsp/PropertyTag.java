package com.obvevan.db.enterprise.jsp;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * A JSP Tag used to give a property to the enclosing PropertyContainer.
 */
public class PropertyTag
    extends TagSupport
{
    static final String NAME = "name";
    static final String VALUE = "value";

    private String name;
    private String value;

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
     * Returns the value.
     * @return String
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Sets the value.
     * @param value The value to set
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Hands name and value to the nearest enclosing PropertyContainer, for example a ConnectionTag,
     * which uses them at its end tag. The tag has no body.
     */
    public int doStartTag()
        throws JspException
    {
        PropertyContainer container =
            (PropertyContainer)findAncestorWithClass(this, PropertyContainer.class);
        if (container == null)
            throw new JspException("Property '" + name
                + "' is not inside a tag that takes properties");

        container.setProperty(name, value);

        return SKIP_BODY;
    }
}
