/*
 * Shows the database tree in a window, loading each node's children only when it is first
 * expanded. Every tree row is a TreeItem that wraps an AdminNode. Expanding an unloaded item calls
 * load, which asks its HasChildren node for fresh children. A popup trigger builds a menu from the
 * HasMenu nodes on the clicked path, and the int each action returns tells reload which item to
 * rebuild. The constructor stores the window in a static field, so getInstance returns the most
 * recently built Admin, or null before one exists.
 */
package com.obvevan.db.admin;

import com.obvevan.db.admin.nodes.AdminNode;
import com.obvevan.db.admin.nodes.CollectionNode;
import com.obvevan.db.admin.nodes.HasChildren;
import com.obvevan.db.admin.nodes.HasMenu;
import com.obvevan.db.admin.nodes.MenuItem;
import com.obvevan.db.admin.nodes.RootNode;
import com.obvevan.db.client.CollectionClient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The admin program: a tree of the data sources, a popup menu on each node and a message area.
 */
public final class Admin extends JFrame {
    /**
     * Set by the constructor, so it is null until an Admin is created, and a later Admin replaces
     * an earlier one.
     */
    private static Admin instance;

    private RootNode rootNode = new RootNode();
    private TreeItem rootItem = new TreeItem(rootNode);
    DefaultTreeModel model = new DefaultTreeModel(rootItem);
    JTree tree = new JTree(model);
    private JTextArea messages = new JTextArea(4, 50);

    public Admin() {
        super("dbXML Admin");
        instance = this;

        // The super call keeps the default selection colours and focus border; only the text and
        // icon are replaced. The cast assumes every tree value is a TreeItem.
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                AdminNode node = ((TreeItem) value).getNode();
                setText(node.getLabel());
                setIcon(node.getIcon());
                return this;
            }
        });
        // Loading before the expansion happens lets the tree lay out the new children at once. An
        // item that is already loaded is not rebuilt here; only a menu reload rebuilds it.
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent event) {
                TreeItem item = (TreeItem) event.getPath().getLastPathComponent();
                if (!item.loaded) {
                    load(item);
                }
            }

            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });
        // Both press and release are passed on because platforms differ on which one is the popup
        // trigger; showMenu ignores the other one.
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showMenu(e);
            }

            public void mouseReleased(MouseEvent e) {
                showMenu(e);
            }
        });

        messages.setEditable(false);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tree), new JScrollPane(messages));
        // A weight of 1.0 gives all extra height to the tree, so the message area keeps its four
        // rows.
        split.setResizeWeight(1.0);
        getContentPane().add(split, BorderLayout.CENTER);

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(600, 500);
        setLocationRelativeTo(null);
    }

    public static Admin getInstance() {
        return instance;
    }

    public RootNode getRootNode() {
        return rootNode;
    }

    /**
     * Shows a message in the message area.
     */
    public void addMessage(String message) {
        messages.append(message + "\n");
    }

    /**
     * Adds a data source under the root: the root collection of a database.
     */
    public void addDataSource(CollectionClient col) {
        // insertNodeInto notifies the tree and appends at the end. A CollectionNode has children,
        // so its TreeItem starts unloaded and fills on its first expansion.
        model.insertNodeInto(new TreeItem(new CollectionNode(rootNode, col)), rootItem, rootItem.getChildCount());
        tree.expandPath(new TreePath(rootItem));
    }

    private void showMenu(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null) {
            return;
        }
        // Selects the row under the pointer, so the menu visibly belongs to the clicked node.
        tree.setSelectionPath(path);
        JPopupMenu menu = createMenu(path);
        // When no node on the path has menu entries, no menu is shown.
        if (menu.getComponentCount() > 0) {
            menu.show(tree, e.getX(), e.getY());
        }
    }

    /**
     * The menu of the last node of the path, then its ancestors' menus up to a node that does not
     * inherit its parent's menu. Each menu is shown under its title.
     */
    JPopupMenu createMenu(TreePath path) {
        JPopupMenu menu = new JPopupMenu();
        // Walks from the clicked node up toward the root. For root > A > B, B's section comes
        // first, then A's if B inherits its parent's menu.
        for (int i = path.getPathCount() - 1; i >= 0; i--) {
            // Final so each action listener reloads the item that owns that section, not
            // necessarily the clicked one.
            final TreeItem item = (TreeItem) path.getPathComponent(i);
            if (!(item.getNode() instanceof HasMenu)) {
                continue;
            }
            final HasMenu owner = (HasMenu) item.getNode();
            MenuItem[] items = owner.getMenu();
            if (items != null && items.length > 0) {
                // A separator goes only between sections, never before the first one.
                if (menu.getComponentCount() > 0) {
                    menu.addSeparator();
                }
                JLabel title = new JLabel(owner.getMenuTitle());
                title.setFont(title.getFont().deriveFont(Font.BOLD));
                title.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
                menu.add(title);

                for (int j = 0; j < items.length; j++) {
                    // Copied into a final local so each listener keeps its own action value.
                    final int action = items[j].getAction();
                    JMenuItem menuItem = new JMenuItem(items[j].getLabel());
                    menuItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            reload(item, owner.menuAction(action));
                        }
                    });
                    menu.add(menuItem);
                }
            }
            // Only a HasMenu node can stop the walk; nodes without a menu were skipped by the
            // continue above.
            if (!owner.isParentMenuInherited()) {
                break;
            }
        }
        return menu;
    }

    /**
     * Reloads what a menu action's result names: the children of the item or of its parent.
     */
    private void reload(TreeItem item, int result) {
        switch (result) {
        case HasMenu.RELOAD_NODE:
            break;
        case HasMenu.RELOAD_PARENT:
            item = (TreeItem) item.getParent();
            break;
        case HasMenu.RELOAD_NOTHING:
        default:
            return;
        }
        // If the action returns RELOAD_NODE, the owning item is rebuilt; if it returns
        // RELOAD_PARENT, that item's parent is rebuilt.
        load(item);
        // Because load has set loaded, this expansion does not trigger a second load.
        tree.expandPath(new TreePath(item.getPath()));
    }

    /**
     * Builds the children of an item again from its node. The root's children are the data
     * sources and stay.
     */
    private void load(TreeItem item) {
        if (!(item.getNode() instanceof HasChildren)) {
            return;
        }
        AdminNode[] children = ((HasChildren) item.getNode()).getChildren();
        // Deeper items loaded earlier are dropped; the new ones rebuild on their next expansion.
        item.removeAllChildren();
        for (int i = 0; i < children.length; i++) {
            item.add(new TreeItem(children[i]));
        }
        item.loaded = true;
        // Tells the tree that the whole subtree below the item changed.
        model.nodeStructureChanged(item);
    }

    /**
     * One node of the tree; a node with children loads them when first expanded.
     */
    static final class TreeItem extends DefaultMutableTreeNode {
        boolean loaded;

        TreeItem(AdminNode node) {
            super(node);
            // A node without children counts as loaded from the start, so it never triggers a
            // load.
            loaded = !(node instanceof HasChildren);
        }

        AdminNode getNode() {
            return (AdminNode) getUserObject();
        }

        /**
         * An unloaded item is not a leaf, so it shows an expand handle before its children are
         * known.
         */
        public boolean isLeaf() {
            return loaded && getChildCount() == 0;
        }
    }

    public static void main(String[] args) {
        // Builds and shows the window on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new Admin().setVisible(true);
            }
        });
    }
}
