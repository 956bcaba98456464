package com.obvevan.db.admin.nodes;

import com.obvevan.db.client.CollectionClient;

/**
 * A node that belongs to one collection.
 */
public interface HasCollection {
    CollectionClient getCollection();
}
