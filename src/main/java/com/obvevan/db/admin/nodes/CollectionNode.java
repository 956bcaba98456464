package com.obvevan.db.admin.nodes;

import com.obvevan.db.client.CollectionClient;
import com.obvevan.db.client.dbXMLClient;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * One collection of a data source. Its children are its sub-collections, its triggers and its
 * collection roles; the data source's root collection also has the database security.
 */
public final class CollectionNode extends AdminNode implements HasCollection, HasChildren {
    private static final AdminNode[] EmptyAdminNodes = new AdminNode[0];

    private static final Icon CollectionIcon = new ImageIcon(CollectionNode.class.getResource("collection_mini.gif"));

    private CollectionClient col;
    private String label;

    public CollectionNode(AdminNode parentNode, CollectionClient col) {
        super(parentNode);
        this.col = col;

        try {
            label = col.getName();
            if (parentNode instanceof RootNode) {
                // A data source also tells where it comes from.
                dbXMLClient client = col.getClient();
                if (client.getProperty("home") != null) {
                    label += " (" + client.getProperty("home") + ")";
                } else {
                    label += " (" + client.getProperty("host") + ":" + client.getProperty("port") + ")";
                }
            }
        } catch (Exception e) {
            label = "?";
        }
    }

    public String getLabel() {
        return label;
    }

    public Icon getIcon() {
        return CollectionIcon;
    }

    public CollectionClient getCollection() {
        return col;
    }

    /**
     * A failed lookup of the sub-collections shows none; the other children are always there.
     */
    public AdminNode[] getChildren() {
        List list = new ArrayList();
        try {
            String[] names = col.listCollections();
            for (int i = 0; i < names.length; i++) {
                list.add(new CollectionNode(this, col.getCollection(names[i])));
            }
        } catch (Exception e) {
            list.clear();
        }

        list.add(new TriggersNode(this, col));
        // type 1: collection roles
        list.add(new RolesNode(this, col, 1));
        if (getParent() instanceof RootNode) {
            list.add(new SecurityNode(this, col));
        }
        return (AdminNode[]) list.toArray(EmptyAdminNodes);
    }
}
