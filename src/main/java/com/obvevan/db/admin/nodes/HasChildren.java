package com.obvevan.db.admin.nodes;

/**
 * A node whose children are built on demand.
 */
public interface HasChildren {
    AdminNode[] getChildren();
}
