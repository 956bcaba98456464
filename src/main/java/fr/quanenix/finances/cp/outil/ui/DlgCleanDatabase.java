/*
 * Dialog for deleting stored data through a lazily loaded tree: documents, then collectivités,
 * then budgets, then two further key levels, all read from a DatabaseWrapper. The user selects a
 * node and presses Supprimer, then confirms. purge then gathers the keys by walking up the node's
 * parents and calls the matching drop method on the wrapper. After a purge, the tree gets a
 * brand-new DatabaseTreeData instead of update events. The Escape key and the Fermer button share
 * one action that hides the dialog. The constructor builds the dialog and shows it right away.
 */
package fr.quanenix.finances.cp.outil.ui;

import com.obvevan.util.dbXMLException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import fr.quanenix.finances.cp.outil.common.DatabaseWrapper;
import fr.quanenix.finances.cp.outil.common.config.DocumentModel;
import fr.quanenix.finances.cp.outil.common.config.DocumentsModel;
import fr.quanenix.finances.cp.utils.Pair;
import fr.quanenix.finances.cp.utils.ui.DisplayExceptionDlg;
import fr.quanenix.finances.cp.utils.ui.IhmFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public class DlgCleanDatabase extends JDialog
{
    private static final long serialVersionUID = 3256721779816151348L;
    /**
     * Set in createRootPane, which JDialog's constructor calls during super(parent). The field has
     * no initializer, so that value survives until initComponents builds the close button; adding
     * "= null" would wipe it.
     */
    private Action escapeAction;
    private DocumentsModel dm;
    private DatabaseWrapper wrapper;
    private static Logger logger = Logger.getLogger(DlgCleanDatabase.class);

    public DlgCleanDatabase(JFrame parent, DocumentsModel dm, DatabaseWrapper wrapper)
    {
	super(parent);
	this.dm = dm;
	this.wrapper = wrapper;
	initComponents();
    }

    protected void initComponents()
    {
	// Row numbers step by two to skip the spacer rows of the layout below. Row 2 is the first
	// separator, 4 the text, 6 the second separator, 8 the 140dlu tree and 10 the buttons.
	int sepInfo = 2;
	int lineInfo = sepInfo + 2;
	int sepData = lineInfo + 2;
	int treeLine = sepData + 2;
	int buttonLine1 = treeLine + 2;
	JTextArea area = null;
	// Column 2 is a 20dlu indent: separators span columns 2 and 3, while content sits only in
	// column 3.
	FormLayout fl = new FormLayout("3dlu,20dlu,140dlu,3dlu", "7dlu,pref,3dlu,pref,7dlu,pref,3dlu,140dlu,7dlu,pref,7dlu");
	CellConstraints cc = new CellConstraints();
	PanelBuilder pb = new PanelBuilder(fl);

	IhmFactory.newInstance();
	// Building the model loads the document level at once; deeper levels load on expansion.
	JTree tree = new JTree(new DatabaseTreeData(dm, wrapper));
	pb.addSeparator("Informations", cc.xyw(2, sepInfo, 2));
	pb.add(area = new JTextArea(), cc.xy(3, lineInfo));
	pb.addSeparator("Documents", cc.xyw(2, sepData, 2));
	JScrollPane scroller;
	pb.add(scroller=new JScrollPane(tree), cc.xy(3, treeLine));
	JButton pbPurge = new JButton("Supprimer");
	JPanel bPane = new JPanel(new BorderLayout());
	bPane.add(pbPurge, BorderLayout.WEST);
	bPane.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
	JButton pbClose;
	// Same action as the Escape key, so both close paths only hide the dialog.
	bPane.add(pbClose=new JButton(this.escapeAction), BorderLayout.EAST);
	pb.add(bPane, cc.xyw(2,buttonLine1, 2));
	area.setEditable(false);
	area.setLineWrap(true);
	area.setRows(3);
	area.setBackground(getBackground());
	area.setText("Sélectionnez dans le graphique ci-dessous\nles éléments que vous souhaitez purger.");
	tree.setScrollsOnExpand(true);
	// With the root hidden, the top-level entries shown are the documents.
	tree.setRootVisible(false);
	getRootPane().setDefaultButton(pbClose); // bouton fermer en défaut
	setContentPane(pb.getPanel());
	// After a purge the whole model is replaced, because DatabaseTreeData never notifies its
	// listeners. Every level is therefore reloaded from the database.
	pbPurge.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent evt)
	    {
		if (purge(tree.getSelectionPath()))
		{
		    tree.setModel(new DatabaseTreeData(dm, wrapper));
		    logger.debug("refresh");
		}
	    }

	});
	pack();
	setLocationRelativeTo(getParent());
	setVisible(true);
    }

    /**
     * Returns true only when a node was selected, the user confirmed and purge(DataNode) reports a
     * refresh. A null selection or a No answer changes nothing.
     */
    protected boolean purge(TreePath tp)
    {
	if (tp == null)
	{
	    return false;
	}
	DataNode node = (DataNode) tp.getLastPathComponent();
	if (JOptionPane.showConfirmDialog(this, 
		"Etes-vous sur de vouloir supprimer les informations\nconcernant " + node + " définitivement ?", 
		"Suppression", 
		JOptionPane.YES_NO_OPTION) ==  JOptionPane.YES_OPTION)
	{
	    return purge(node);
	}
	else
	{
	    return false;
	}
    }

    protected boolean purge(final DataNode dn)
    {
	// The node type gives its depth, so each case climbs that many parents to collect the keys
	// down to the document. Inside the cases, dm is a local DocumentModel that hides the field.
	int level = dn.getType();
	boolean refresh = true;
	try
	{
	    switch (level)
	    {
		case DataNode.TYPE_DOCUMENT:
		{
		    DocumentModel doc = (DocumentModel) dn.getData();
		    wrapper.dropDocumentCollection(doc.getId());
		    break;
		}
		case DataNode.TYPE_COLLECTIVITE:
		{
		    DocumentModel dm = (DocumentModel) dn.getParent().getData();
		    Pair collectivite = (Pair) dn.getData();
		    wrapper.dropCollectiviteOfDocument(collectivite.key, dm.getId());
		    break;
		}
		case DataNode.TYPE_BUDGET:
		{
		    Pair budget = (Pair) dn.getData();
		    Pair collectivite = (Pair) dn.getParent().getData();
		    DocumentModel dm = (DocumentModel) dn.getParent().getParent().getData();
		    wrapper.dropBudgetOfCollectiviteOfDocument(budget.key, collectivite.key, dm.getId());
		    break;
		}
		// These two levels use overloads of dropBudgetOfCollectiviteOfDocument that take the extra
		// keys and the DocumentModel itself rather than its id.
		case DataNode.TYPE_PERSO1:
		{
		    Pair perso1 = (Pair) dn.getData();
		    Pair budget = (Pair) dn.getParent().getData();
		    Pair collectivite = (Pair) dn.getParent().getParent().getData();
		    DocumentModel dm = (DocumentModel) dn.getParent().getParent().getParent().getData();
		    wrapper.dropBudgetOfCollectiviteOfDocument(perso1.key, budget.key, collectivite.key, dm);
		    break;
		}
		case DataNode.TYPE_PERSO2:
		{
		    Pair perso2 = (Pair) dn.getData();
		    Pair perso1 = (Pair) dn.getParent().getData();
		    Pair budget = (Pair) dn.getParent().getParent().getData();
		    Pair collectivite = (Pair) dn.getParent().getParent().getParent().getData();
		    DocumentModel dm = (DocumentModel) dn.getParent().getParent().getParent().getParent().getData();
		    wrapper.dropBudgetOfCollectiviteOfDocument(perso2.key, perso1.key, budget.key, collectivite.key, dm);
		    break;
		}
		// The root and any other type are not purged, and returning false skips the reload.
		default:
		{
		    refresh = false;
		    break;
		}
	    }
	}
	catch (dbXMLException dbEx)
	{
	    new DisplayExceptionDlg(this, dbEx);
	}
	return refresh;
    }

    /**
     * @see javax.swing.JDialog#createRootPane()
     */
    protected JRootPane createRootPane()
    {
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        JRootPane rp = new JRootPane();
        
        escapeAction = new AbstractAction("Fermer")
        {
	    private static final long serialVersionUID = 1L;

	    public void actionPerformed(ActionEvent evt)
            {
        	DlgCleanDatabase.this.setVisible(false);
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog has
        // focus.
        rp.registerKeyboardAction(escapeAction, "TOTOTOTO", ks, JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        return rp;
    }

    /**
     * TreeModel that fetches each level from the wrapper on first access and caches it in the
     * DataNode children.
     */
    public class DatabaseTreeData implements TreeModel
    {
	private ArrayList<TreeModelListener> listeners;
	private DocumentsModel dm;
	private DatabaseWrapper wrapper;
	private DataNode root;
	public DatabaseTreeData(DocumentsModel dm, DatabaseWrapper wrapper)
	{
	    super();
	    this.dm = dm;
	    this.wrapper = wrapper;
	    this.root = new DataNode(dm, DataNode.TYPE_ROOT);
	    // Only the root level is loaded eagerly. getChild and getChildCount load any other node on
	    // first use.
	    loadChildren(root);
	    this.listeners = new ArrayList<TreeModelListener>();
	}

	@Override
        public void addTreeModelListener(TreeModelListener l)
        {
	    listeners.add(l);
        }

	@Override
        public Object getChild(Object parent, int index)
        {
	    DataNode dn = (DataNode)parent;
	    if (!dn.areChildrenLoaded())
	    {
		loadChildren(dn);
	    }
	    return dn.getChildren().elementAt(index);
        }

	@Override
        public int getChildCount(Object parent)
        {
	    DataNode dn = (DataNode)parent;
	    if (!dn.areChildrenLoaded())
	    {
		loadChildren(dn);
	    }
	    return dn.getChildren().size();
        }

	@Override
        public int getIndexOfChild(Object parent, Object child)
        {
	    DataNode dn = (DataNode)parent;
	    // indexOf relies on DataNode.equals, which compares the wrapped data.
	    return dn.getChildren().indexOf(child);
        }

	@Override
        public Object getRoot()
        {
	    return root;
        }

	@Override
        public boolean isLeaf(Object node)
        {
	    DataNode dn = (DataNode) node;
	    // Only PERSO2 nodes are leaves, so the tree is five levels deep below the hidden root.
	    return (dn.getType() == DataNode.TYPE_PERSO2);
        }

	@Override
        public void removeTreeModelListener(TreeModelListener l)
        {
	    listeners.remove(l);
        }

	/**
	 * Left empty because nodes are never edited in this tree.
	 */
	@Override
        public void valueForPathChanged(TreePath path, Object newValue)
        {
        }

	protected Vector<Pair> getCollectivitesFromDocumentModel(DocumentModel dm)
	{
	    // On a database error the failure is logged and an empty list is returned, so the node
	    // shows no children.
	    Vector<Pair> ret = null;
	    try
	    {
		ret = wrapper.getCollectivites(dm);
	    }
	    catch (dbXMLException dEx)
	    {
		logger.error("", dEx);
		ret = new Vector<Pair>();
	    }
	    return ret;
	}

	/**
	 * addChild gives each child the parent's type plus one; for example, a Pair added under a
	 * DOCUMENT (1) node becomes a COLLECTIVITE (2). A node is marked loaded even after a failed
	 * lookup, so nothing is retried until the model is rebuilt.
	 */
	protected void loadChildren(DataNode dn)
	{
	    switch (dn.getType())
	    {
		case DataNode.TYPE_ROOT:
		{
		    for (DocumentModel doc : dm.getDocuments())
		    {
			dn.addChild(doc);
		    }
		    dn.childrenLoaded();
		    break;
		}
		case DataNode.TYPE_DOCUMENT:
		{
		    Vector<Pair> collectivites = getCollectivitesFromDocumentModel((DocumentModel) (dn.getData()));
		    for (Pair p : collectivites)
		    {
			dn.addChild(p);
		    }
		    dn.childrenLoaded();
		    break;
		}
		case DataNode.TYPE_COLLECTIVITE:
		{
		    Vector<Pair> budgets = null;
		    try
		    {
			budgets = wrapper.getBudgets((DocumentModel) dn.getParent().getData(), (Pair) dn.getData());
		    }
		    catch (dbXMLException dEx)
		    {
			budgets = new Vector<Pair>();
			logger.error("", dEx);
		    }
		    for (Pair budget : budgets)
		    {
			dn.addChild(budget);
		    }
		    dn.childrenLoaded();
		    break;
		}
		case DataNode.TYPE_BUDGET:
		{
		    // The deeper lookups show a wait cursor, and the finally block restores the default
		    // cursor even when the query fails.
		    DlgCleanDatabase.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		    DocumentModel doc = (DocumentModel) dn.getParent().getParent().getData();
		    String collectivite = ((Pair) dn.getParent().getData()).key;
		    String budget = ((Pair) dn.getData()).key;
		    Vector<Pair> ret;
		    try
		    {
			ret = wrapper.getSpecialKey1(doc, collectivite, budget);
		    }
		    catch (dbXMLException dEx)
		    {
			logger.error("", dEx);
			ret = new Vector<Pair>();
		    }
		    finally
		    {
			DlgCleanDatabase.this.setCursor(Cursor.getDefaultCursor());
		    }
		    for (Pair p : ret)
		    {
			dn.addChild(p);
		    }
		    dn.childrenLoaded();
		    break;
		}
		case DataNode.TYPE_PERSO1:
		{
		    DlgCleanDatabase.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		    DocumentModel doc = (DocumentModel) dn.getParent().getParent().getParent().getData();
		    String collectivite =((Pair) dn.getParent().getParent().getData()).key;
		    String budget = ((Pair) dn.getParent().getData()).key;
		    String value1 = ((Pair) dn.getData()).key;
		    Vector<Pair> ret;
		    try
		    {
			ret = wrapper.getSpecialKey2(doc, collectivite, budget, value1);
		    }
		    catch (dbXMLException dEx)
		    {
			logger.error("", dEx);
			ret = new Vector<Pair>();
		    }
		    finally
		    {
			DlgCleanDatabase.this.setCursor(Cursor.getDefaultCursor());
		    }
		    for (Pair p : ret)
		    {
			dn.addChild(p);
		    }
		    dn.childrenLoaded();
		    break;
		}
	    }
	}
    }
    public class DataNode
    {
	/**
	 * Each constant equals a depth below the root, and addChild depends on the numbers being
	 * consecutive.
	 */
	public static final transient int TYPE_ROOT = 0;
	public static final transient int TYPE_DOCUMENT = 1;
	public static final transient int TYPE_COLLECTIVITE = 2;
	public static final transient int TYPE_BUDGET = 3;
	public static final transient int TYPE_PERSO1 = 4;
	public static final transient int TYPE_PERSO2 = 5;
	public static final transient int TYPE_PERSO3 = 6;

	private boolean areChildrenLoaded = false;
	private Object data;
	private int type;
	private Vector<DataNode> children;
	private DataNode parent;

	public DataNode(Object data, int type)
	{
	    super();
	    this.data = data;
	    this.type = type;
	    this.children = new Vector<DataNode>();
	}

	@Override
        public boolean equals(Object o)
        {
	    // A node equals another node with equal data, and also equals its own raw data object.
	    // hashCode below uses the same data, which keeps the two consistent.
	    if (o == this)
	    {
		return true;
	    }
	    else if (o instanceof DataNode)
	    {
		return this.data.equals(((DataNode)o).data);
	    }
	    else
	    {
		return o.equals(this.data);
	    }
        }

	@Override
        public String toString()
        {
	    return this.data.toString();
        }

	public Vector<DataNode> getChildren()
	{
	    return children;
	}

	public void addChild(Object child)
	{
	    // Raw objects are wrapped one level deeper than this node, while DataNodes are re-parented
	    // as they are. In both cases the child is appended at the end.
	    DataNode node = null;
	    if (! (child instanceof DataNode))
	    {
		node = new DataNode(child, this.type + 1);
	    }
	    else
	    {
		node = (DataNode)child;
	    }
	    node.parent = this;
	    this.children.add(node);
	}

	@Override
        public int hashCode()
        {
	    return data.hashCode();
        }

	public void childrenLoaded()
	{
	    areChildrenLoaded = true;
	}

	public boolean areChildrenLoaded()
	{
	    return areChildrenLoaded;
	}

	public int getType()
	{
	    return type;
	}

	public Object getData()
	{
	    return data;
	}

	public DataNode getParent()
	{
	    return parent;
	}

    }
}
