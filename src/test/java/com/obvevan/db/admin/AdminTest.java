/*
 * Drives the admin window through its tree model and popup menus against a temporary copy of
 * stubs/db whose security.xml and system collection.cfg are overwritten, so the users scott and
 * guest, the roles admin and reader and the trigger test.Trigger are always present. A menu item
 * that opens a modal dialog blocks in doClick until the dialog closes, so each such test first
 * starts a helper thread with answer() or confirm(); the helper finds the dialog, acts on it in
 * the event thread and records any failure in helperError, which join() turns into a test failure.
 * labels() and child() walk the tree by expanding paths, which loads children on first use, and
 * Probe is a scripted node inserted under the root to check how menus are assembled and what an
 * action's result reloads.
 */
package com.obvevan.db.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvevan.db.admin.nodes.AdminNode;
import com.obvevan.db.admin.nodes.HasChildren;
import com.obvevan.db.admin.nodes.HasMenu;
import com.obvevan.db.admin.nodes.MenuItem;
import com.obvevan.db.admin.dialogs.ConnectDialog;
import com.obvevan.db.admin.dialogs.FilesystemDialog;
import com.obvevan.db.admin.dialogs.PermissionsDialog;
import com.obvevan.db.client.dbXMLClient;
import com.obvevan.db.client.xmlrpc.dbXMLClientImpl;
import com.obvevan.db.common.security.AccessManagerClient;
import com.obvevan.db.server.Server;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The admin program's jobs through its tree and menus, on a copy of the sample database. Modal
 * dialogs are answered from another thread.
 */
public class AdminTest {
    /**
     * Per-test copy of the sample database, created in setUp and deleted with all its files in
     * tearDown.
     */
    private Path db;
    private Admin admin;
    /**
     * Written by a helper thread and read by join() after Thread.join, which makes the helper's
     * write visible to the test thread.
     */
    private Throwable helperError;

    @Before
    public void setUp() throws Exception {
        db = Files.createTempDirectory("admin-db");
        Path sample = Paths.get("stubs/db");
        // Files.walk lists each directory before its contents, so every directory exists before
        // its files are copied into it.
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // The first path walked is stubs/db itself, which resolves to db; REPLACE_EXISTING
                // lets that copy stand in for the directory createTempDirectory already made
                // instead of failing because it exists.
                Files.copy(p, db.resolve(sample.relativize(p).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The tests' own users, roles and trigger, whatever the sample holds.
        Files.write(db.resolve("system/security.xml"), ("<security><role name=\"admin\"/><role name=\"reader\"/>"
                + "<user name=\"scott\" password=\"tiger\"><role name=\"admin\"/></user>"
                + "<user name=\"guest\" password=\"guest\"><role name=\"reader\"/></user>"
                + "<access path=\"/\" role=\"admin\" permissions=\"15\"/></security>").getBytes("UTF-8"));
        // One trigger on the system collection; theTreeShowsCollectionsTriggersRolesAndSecurity
        // and the drop test expect exactly this one.
        Files.write(db.resolve("system/collection.cfg"), "<collection name=\"system\"><triggers><trigger class=\"test.Trigger\"/></triggers></collection>".getBytes("UTF-8"));
        // The window is built on the event thread, and invokeAndWait returns only once admin is
        // assigned.
        SwingUtilities.invokeAndWait(() -> admin = new Admin());
    }

    @After
    public void tearDown() throws IOException {
        // The window is disposed before its database files are deleted.
        admin.dispose();
        try (Stream<Path> files = Files.walk(db)) {
            // Reverse order puts deeper paths first, so each directory is already empty when
            // File.delete reaches it.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void connectToDatabaseSaysWhyAWrongPasswordFailsThenAddsTheDataSource() throws Exception {
        int port;
        // Binding port 0 yields a free port; the socket is closed again so the server below can
        // bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Path config = Files.createTempFile("system", ".xml");
        Files.write(config, ("<system><server port=\"" + port + "\"/><database home=\"" + db + "\"/></system>").getBytes("UTF-8"));
        Server server = new Server(config.toString());
        try {
            // One-element array so the lambda, which may only capture effectively final locals,
            // can hand the label text back to the test thread.
            final String[] status = new String[1];
            final int serverPort = port;
            // Started before the click, which blocks while the dialog is open; text fields 1, 2
            // and 3 take port, user and password, and field 0 keeps what the dialog shows.
            Thread helper = answer(ConnectDialog.class, dialog -> {
                List<JTextField> fields = find(dialog, JTextField.class);
                fields.get(1).setText(String.valueOf(serverPort));
                fields.get(2).setText("scott");
                fields.get(3).setText("wrong");
                button(dialog, "Connect").doClick();
                for (JLabel label : find(dialog, JLabel.class)) {
                    // Only a label beginning with this text is kept; after the failed attempt it
                    // carries the reason.
                    if (label.getText().startsWith("Connection failed")) {
                        status[0] = label.getText();
                    }
                }
                // A failed connection leaves the dialog open, so the same dialog can be retried
                // with the right password.
                assertTrue(dialog.isShowing());
                fields.get(3).setText("tiger");
                button(dialog, "Connect").doClick();
            });
            // Returns only after the helper's second Connect closes the dialog.
            click(root(), "Connect to Database");
            join(helper);

            assertEquals("Connection failed: HTTP 401 (Authorization Required)", status[0]);
            // Exactly one source appears under the root, labelled with its name and host:port.
            assertEquals(Arrays.asList("db (localhost:" + port + ")"), labels(root()));
            List<String> children = labels(child(root(), "db"));
            // Only the last four children are compared, so the collections listed before them do
            // not matter.
            assertEquals(Arrays.asList("system", "Triggers", "Collection Roles", "Database Security"), children.subList(children.size() - 4, children.size()));
        } finally {
            // Runs even when an assertion fails, so the server and the temporary config never
            // outlive the test.
            server.shutDown(0);
            Files.delete(config);
        }
    }

    @Test
    public void attachFilesystemAddsTheDatabaseFolder() throws Exception {
        Thread helper = answer(FilesystemDialog.class, dialog -> {
            // The first text field takes the database folder.
            find(dialog, JTextField.class).get(0).setText(db.toString());
            button(dialog, "Attach").doClick();
        });
        click(root(), "Attach Filesystem");
        join(helper);

        assertEquals(Arrays.asList("db (" + db + ")"), labels(root()));
        assertTrue(labels(child(root(), "db")).contains("Database Security"));
    }

    @Test
    public void theTreeShowsCollectionsTriggersRolesAndSecurity() throws Exception {
        // attach() adds the source directly, so no dialog or helper is needed.
        TreePath source = attach();
        assertEquals(Arrays.asList("test.Trigger"), labels(child(child(source, "system"), "Triggers")));
        assertEquals(Arrays.asList("admin (Read, Write, Execute, Manage)"), labels(child(source, "Collection Roles")));
        TreePath security = child(source, "Database Security");
        assertEquals(Arrays.asList("Database Users", "Database Roles"), labels(security));
        assertEquals(Arrays.asList("scott", "guest"), labels(child(security, "Database Users")));
        assertEquals(Arrays.asList("admin", "reader"), labels(child(security, "Database Roles")));
        assertEquals(Arrays.asList("admin"), labels(child(child(child(security, "Database Users"), "scott"), "User Roles")));
    }

    @Test
    public void dropTriggerAsksFirstAndOnYesDropsAndReloads() throws Exception {
        TreePath triggers = child(child(attach(), "system"), "Triggers");
        TreePath trigger = child(triggers, "test.Trigger");

        // Answering NO must leave the trigger in place; the second click, answered YES, removes it
        // from the tree and, checked through a separate client, from the database.
        Thread helper = confirm(JOptionPane.NO_OPTION);
        click(trigger, "Drop Trigger");
        join(helper);
        assertEquals(1, labels(triggers).size());

        helper = confirm(JOptionPane.YES_OPTION);
        click(trigger, "Drop Trigger");
        join(helper);
        assertEquals(0, labels(triggers).size());
        // A new client reads the collection straight from the files, so this checks the stored
        // state and not just the tree.
        assertEquals(0, client().getCollection("system").listTriggers().length);
    }

    @Test
    public void removeUserAsksFirstAndOnYesRemovesAndReloads() throws Exception {
        TreePath users = child(child(attach(), "Database Security"), "Database Users");

        // Same pattern as the trigger test: NO keeps both users, YES removes guest in the tree and
        // in the security data listed through AccessManagerClient.
        Thread helper = confirm(JOptionPane.NO_OPTION);
        click(child(users, "guest"), "Remove User");
        join(helper);
        assertEquals(Arrays.asList("scott", "guest"), labels(users));

        helper = confirm(JOptionPane.YES_OPTION);
        click(child(users, "guest"), "Remove User");
        join(helper);
        assertEquals(Arrays.asList("scott"), labels(users));
        assertEquals(Arrays.asList("scott"), Arrays.asList(new AccessManagerClient(client()).listUsers()));
    }

    @Test
    public void addRoleGrantsTheRoleOnTheCollection() throws Exception {
        TreePath roles = child(attach(), "Collection Roles");
        assertEquals(Arrays.asList("admin (Read, Write, Execute, Manage)"), labels(roles));
        Thread helper = answer(PermissionsDialog.class, dialog -> {
            // Role reader with only the first permission box ticked; the assertion below expects
            // it listed as reader (Read).
            find(dialog, JComboBox.class).get(0).setSelectedItem("reader");
            find(dialog, JCheckBox.class).get(0).setSelected(true);
            button(dialog, "Grant").doClick();
        });
        click(roles, "Add Role");
        join(helper);

        assertEquals(Arrays.asList("admin (Read, Write, Execute, Manage)", "reader (Read)"), labels(roles));
    }

    @Test
    public void aMenuShowsTheNodesOwnItemsThenItsAncestorsUpToOneThatDoesNotInherit() throws Exception {
        TreePath source = attach();
        TreePath trigger = child(child(child(source, "system"), "Triggers"), "test.Trigger");
        // The trigger's own title and item come first, then a separator, then the root's title
        // Sources and its items; Triggers, system and db add nothing to this list.
        assertEquals(Arrays.asList("Trigger", "Drop Trigger", "-", "Sources", "Connect to Database", "Attach Filesystem"), menu(trigger));
        // Database roles have no menu of their own.
        assertEquals(Arrays.asList("Sources", "Connect to Database", "Attach Filesystem"), menu(child(child(source, "Database Security"), "Database Roles")));

        // A probe directly under the root with isParentMenuInherited false shows only its own
        // title and item, not the root's.
        Probe probe = add(new Probe(admin.getRootNode(), HasMenu.RELOAD_NOTHING));
        probe.inherited = false;
        assertEquals(Arrays.asList("Probe", "Run"), menu(probe.path));
    }

    @Test
    public void anActionsResultSaysWhatToReload() throws Exception {
        // Expanding parent calls its getChildren once (parent.loads is 1) and creates the child
        // probe, whose path labels() records.
        Probe parent = add(new Probe(admin.getRootNode(), HasMenu.RELOAD_NOTHING));
        labels(parent.path);
        Probe probe = parent.child;
        // Expanding the child loads it once, so both counters start at 1.
        labels(probe.path);

        // RELOAD_NOTHING: neither node is reloaded, both counters stay at 1.
        click(probe.path, "Run");
        assertEquals(1, parent.loads);
        assertEquals(1, probe.loads);

        // RELOAD_NODE reloads the clicked node only: probe.loads goes to 2 while parent.loads
        // stays 1.
        probe.result = HasMenu.RELOAD_NODE;
        click(probe.path, "Run");
        assertEquals(1, parent.loads);
        assertEquals(2, probe.loads);

        // RELOAD_PARENT reloads the parent, so parent.loads goes to 2; that reload also replaces
        // parent.child with a new Probe.
        probe.result = HasMenu.RELOAD_PARENT;
        click(probe.path, "Run");
        assertEquals(2, parent.loads);
    }

    /**
     * A node with one menu item whose action returns result; it has one child of the same kind.
     */
    private static final class Probe extends AdminNode implements HasMenu, HasChildren {
        /**
         * What menuAction returns for any action; tests change it between clicks.
         */
        int result;
        boolean inherited = true;
        /**
         * Counts getChildren calls, each of which is one load of this node.
         */
        int loads;
        Probe child;
        TreePath path;

        Probe(AdminNode parent, int result) {
            super(parent);
            this.result = result;
        }

        public String getLabel() {
            return "probe";
        }

        public Icon getIcon() {
            return null;
        }

        /**
         * Each load builds a fresh child probe, so a reload always replaces the child node.
         */
        public AdminNode[] getChildren() {
            loads++;
            child = new Probe(this, RELOAD_NOTHING);
            return new AdminNode[] { child };
        }

        public MenuItem[] getMenu() {
            return new MenuItem[] { new MenuItem(0, "Run") };
        }

        public String getMenuTitle() {
            return "Probe";
        }

        public int menuAction(int action) {
            return result;
        }

        public boolean isParentMenuInherited() {
            // Returns the field, so a test can cut off the ancestors' menu items.
            return inherited;
        }
    }

    private Probe add(Probe probe) {
        // Wraps the probe in a tree item and inserts it as the root's first child through the
        // model, so the tree is told of the change.
        Admin.TreeItem item = new Admin.TreeItem(probe);
        admin.model.insertNodeInto(item, (Admin.TreeItem) admin.model.getRoot(), 0);
        probe.path = new TreePath(item.getPath());
        return probe;
    }

    private TreePath root() {
        return new TreePath(admin.model.getRoot());
    }

    private dbXMLClient client() throws Exception {
        // Each call opens its own client on the database folder, independent of the one the admin
        // window uses.
        dbXMLClient client = new dbXMLClientImpl();
        client.setProperty("home", db.toString());
        client.connect();
        return client;
    }

    /** The copy of the sample database as a data source, without the dialog. */
    private TreePath attach() throws Exception {
        admin.addDataSource(client().getDatabase());
        return child(root(), "db");
    }

    /** The labels of the children shown under a path, loading them on first use. */
    private List<String> labels(TreePath path) {
        // Expanding makes the tree load the node's children the first time; before that the item
        // may have none.
        admin.tree.expandPath(path);
        Admin.TreeItem item = (Admin.TreeItem) path.getLastPathComponent();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < item.getChildCount(); i++) {
            Admin.TreeItem child = (Admin.TreeItem) item.getChildAt(i);
            labels.add(child.getNode().getLabel());
            // After a reload the tree holds new items, so the probe's stored path is refreshed to
            // the item now in the tree; anActionsResultSaysWhatToReload clicks through these
            // paths.
            if (child.getNode() instanceof Probe) {
                // the probe's path follows the item actually in the tree
                ((Probe) child.getNode()).path = path.pathByAddingChild(child);
            }
        }
        return labels;
    }

    private TreePath child(TreePath path, String label) {
        List<String> labels = labels(path);
        for (int i = 0; i < labels.size(); i++) {
            // A label matches exactly or as a prefix followed by a space and parenthesis, so db
            // finds db (localhost:4080) but not dbx.
            if (labels.get(i).equals(label) || labels.get(i).startsWith(label + " (")) {
                return path.pathByAddingChild(((Admin.TreeItem) path.getLastPathComponent()).getChildAt(i));
            }
        }
        // Fails the test with the labels actually found.
        throw new AssertionError("No " + label + " in " + labels);
    }

    /** The popup menu of a path as text: titles, item labels and "-" for separators. */
    private List<String> menu(TreePath path) {
        List<String> texts = new ArrayList<String>();
        for (Component c : admin.createMenu(path).getComponents()) {
            // Components are classified in order: a JLabel is a title, a JMenuItem gives its text,
            // and anything else, such as a separator, becomes -.
            texts.add(c instanceof JLabel ? ((JLabel) c).getText() : c instanceof JMenuItem ? ((JMenuItem) c).getText() : "-");
        }
        return texts;
    }

    /** Clicks a popup menu item; a modal dialog it opens blocks until a helper answers it. */
    private void click(TreePath path, String label) {
        JPopupMenu menu = admin.createMenu(path);
        for (Component c : menu.getComponents()) {
            // Only the first item with exactly this text is clicked.
            if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(label)) {
                ((JMenuItem) c).doClick();
                return;
            }
        }
        throw new AssertionError("No menu item " + label);
    }

    private interface DialogAction {
        void run(JDialog dialog) throws Exception;
    }

    /** Waits for a showing dialog of that type and acts on it in the event thread. */
    private Thread answer(final Class<? extends JDialog> type, final DialogAction action) {
        Thread helper = new Thread(() -> {
            try {
                JDialog dialog = null;
                // Polls every 50 ms for up to 200 rounds, about ten seconds; if no dialog shows,
                // the action gets null and its failure lands in helperError.
                for (int i = 0; i < 200 && dialog == null; i++) {
                    Thread.sleep(50);
                    for (Window w : Window.getWindows()) {
                        // If several showing windows match, the last one found is used.
                        if (type.isInstance(w) && w.isShowing()) {
                            dialog = (JDialog) w;
                        }
                    }
                }
                // JOptionPane clears its value when its dialog's shown event comes: answer after it.
                Thread.sleep(300);
                final JDialog shown = dialog;
                // Swing components are touched only on the event thread; the open modal dialog
                // keeps that thread dispatching events even though the click is still blocked.
                SwingUtilities.invokeAndWait(() -> {
                    try {
                        action.run(shown);
                    } catch (Throwable e) {
                        helperError = e;
                    }
                });
            } catch (Throwable e) {
                helperError = e;
            } finally {
                // Disposing every dialog releases the blocked click, so the test reaches join()
                // and reports helperError instead of hanging.
                if (helperError != null) {
                    // never leave the test blocked on a dialog
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog) {
                            w.dispose();
                        }
                    }
                }
            }
        });
        helper.start();
        return helper;
    }

    /** Answers the next confirmation with that option. */
    private Thread confirm(final int option) {
        // Matches any showing dialog; setting the option pane's value closes the confirmation with
        // that answer.
        return answer(JDialog.class, dialog -> find(dialog, JOptionPane.class).get(0).setValue(Integer.valueOf(option)));
    }

    private void join(Thread helper) throws InterruptedException {
        // Waits at most 15 seconds, then reports a helper failure first, with its cause, and fails
        // if the helper is still running.
        helper.join(15000);
        if (helperError != null) {
            throw new AssertionError("The dialog's helper failed", helperError);
        }
        assertFalse(helper.isAlive());
    }

    private static AbstractButton button(Container c, String text) {
        // The first button in find()'s order whose text equals text.
        for (AbstractButton b : find(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("No button " + text);
    }

    /**
     * Depth-first: each component is listed before its descendants, which fixes the indexes tests
     * use, such as text field 3 for the password.
     */
    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }
}
