/*
 * Lists the triggers of one collection. getChildren asks the collection for its trigger ids and
 * wraps each one in a TriggerNode that shares the same client. Any failure gives an empty list.
 */
package com.obvevan.db.admin.nodes;

import com.obvevan.db.client.CollectionClient;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class TriggersNode extends AdminNode implements HasCollection, HasChildren {
    private static final AdminNode[] EmptyAdminNodes = new AdminNode[0];

    private static final Icon TriggersIcon = new ImageIcon(CollectionNode.class.getResource("triggers_mini.gif"));

    private CollectionClient col;

    public TriggersNode(AdminNode parentNode, CollectionClient col) {
        super(parentNode);

        this.col = col;
    }

    public String getLabel() {
        return "Triggers";
    }

    public Icon getIcon() {
        return TriggersIcon;
    }

    public CollectionClient getCollection() {
        return col;
    }

    public AdminNode[] getChildren() {
        try {
            // Queried again on each call, so the list follows changes on the server; each id
            // becomes both the label and the drop target of its TriggerNode.
            String[] idx = col.listTriggers();

            AdminNode[] list = new AdminNode[idx.length];
            for (int i = 0; i < idx.length; i++) {
                list[i] = new TriggerNode(this, col, idx[i]);
            }
            return list;
        } catch (Exception e) {
            // The error is not reported, so a failed listing looks the same as a collection with
            // no triggers.
            return EmptyAdminNodes;
        }
    }
}
