package com.obvevan.db.enterprise.jsp;

/**
 * Indicates that a tag is storing properties.
 */
public interface PropertyContainer
{
    /**
     * Receives one name/value pair. ConnectionTag adds it to its connection properties.
     */
    void setProperty(String name, String value);
}
