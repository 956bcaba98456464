/*
 * Builds a Swing internal frame where the user picks a collectivité and a budget, assembles search
 * criteria lines for one état, runs the search, and shows the matching XML elements in a sortable
 * table that can be exported to CSV or opened as HTML through an XSL sheet. Choosing a
 * collectivité reloads the budgets. Choosing a budget clears the criteria, and validateHeader then
 * fetches the data and reference collections and adds a first criteria line. A search either runs
 * the plug-in chosen in selectRequest, or joins each CriteriaViewer's XPath fragment into one
 * query that SearchThread runs on dataCollection and hands to ResultDisplayerThread.
 * ResultDisplayerThread fills the table, the bottom status field and canExport. These steps share
 * criterias, currentPlugin, the two collections, table and splitter.
 */
package fr.quanenix.finances.cp.outil.ui;

import com.obvevan.db.client.CollectionClient;
import com.obvevan.db.client.ResultSetClient;
import com.obvevan.util.dbXMLException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import fr.quanenix.finances.cp.outil.common.DatabaseWrapper;
import fr.quanenix.finances.cp.outil.common.DematTransform;
import fr.quanenix.finances.cp.outil.common.ToolException;
import fr.quanenix.finances.cp.outil.common.config.ChampModel;
import fr.quanenix.finances.cp.outil.common.config.DocumentModel;
import fr.quanenix.finances.cp.outil.common.config.EtatModel;
import fr.quanenix.finances.cp.outil.common.config.ListeResultatModel;
import fr.quanenix.finances.cp.outil.common.config.CritereModel;
import fr.quanenix.finances.cp.outil.common.config.PluginModel;
import fr.quanenix.finances.cp.outil.common.config.RechercheModel;
import fr.quanenix.finances.cp.outil.plugins.SearchPlugin;
import fr.quanenix.finances.cp.outil.ui.table.CachedData;
import fr.quanenix.finances.cp.outil.ui.table.DataHandler;
import fr.quanenix.finances.cp.outil.ui.table.EtatResultTableModel;
import fr.quanenix.finances.cp.outil.ui.table.TableHeaderRenderer;
import fr.quanenix.finances.cp.utils.Pair;
import fr.quanenix.finances.cp.utils.StartUrl;
import fr.quanenix.finances.cp.utils.XmlUtils;
import fr.quanenix.finances.cp.utils.ui.DisplayExceptionDlg;
import fr.quanenix.finances.cp.utils.ui.DlgGetPair;
import fr.quanenix.finances.cp.utils.ui.IhmFactory;
import fr.quanenix.finances.cp.utils.ui.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * classe d'une fenetre de recherche
 * 
 */
public class SearchWindow extends JInternalFrame {
  private static final long serialVersionUID = 3257002159676469814L;
  private static Logger logger = Logger.getLogger(SearchWindow.class);
  private JPanel scroller;
  private JScrollPane sc;
  private DatabaseWrapper wrapper = null;
  ArrayList inputCrits = new ArrayList();
  private JPanel mainPane = null;
  private JComboBox colls, budgets;
  private JTable table = null;
  private JSplitPane splitter = null;
  private EtatModel em;
  /**
   * Filled once in initComponents by the wrapper and used directly as the model content of the
   * collectivité combo.
   */
  private Vector<Pair> collectivites = null;
  private JButton pbSearch, pbValidateHeader;
  /**
   * Written only by validateHeader, from the current selections of the two combos.
   */
  private Pair currentBudget, currentCollectivite;
  private String title;
  /**
   * Elements 0 and 1 of getSearchRootCollection. Every CriteriaViewer receives both; only
   * dataCollection is queried by SearchThread or passed to plug-ins.
   */
  private CollectionClient dataCollection, refCollection;
  private ActionListener lineAdder;
  /**
   * Ordered as displayed. When a plug-in is active it holds a single viewer, whose values are the
   * plug-in parameters.
   */
  private Vector<CriteriaViewer> criterias;
  /**
   * Set by ResultDisplayerThread.display, true only when the last search produced at least one
   * row.
   */
  private boolean canExport = false;
  /**
   * Static, so it numbers windows across every SearchWindow instance; the constructor increments
   * it once per window.
   */
  private static int frameCount = 1;
  private int rank = 0;
  private JButton pbClear;
  private JTextField bottomField;
  /** Le plug-in choisi, dont les paramètres sont la seule ligne de critères. */
  private PluginModel currentPlugin;

  MainWindow parentFrame;

  /**
   * constructeur
   * 
   * @throws ToolException
   */
  public SearchWindow(MainWindow parentFrame, DatabaseWrapper w,
      DocumentModel dm, EtatModel em) throws ToolException {
    // The title uses frameCount before the increment below, so both titles carry the same number:
    // the first window gets "<1>" and frameCount becomes 2.
    super("Recherche - " + em.getTitre() + " <" + frameCount + ">", true, true,
        true);
    this.parentFrame = parentFrame;
    // Kept so the shortened title shown while iconified can reuse the same number.
    rank = frameCount;
    title = "Recherche - " + em.getTitre() + " <" + frameCount++ + ">";
    wrapper = w;
    this.em = em;
    initComponents();
  }

  /**
   * 
   * @throws ToolException
   */
  protected void initComponents() throws ToolException {
    // If the collectivités cannot be read, an error dialog is shown on the enclosing JFrame when
    // there is one, and ToolException(8) aborts construction.
    try {
      collectivites = wrapper.getCollectivites(em);

    } catch (Exception ex) {
      // Attention no parent frame
      Component c = this;
      // Walks up the container tree to the first JFrame; without one, the trace goes to standard
      // error instead.
      while (c != null && !(c instanceof JFrame))
        c = c.getParent();
      if (c != null)
        new DisplayExceptionDlg((JFrame) c, ex);
      else
        ex.printStackTrace();
      throw new ToolException(8);
    }

    mainPane = new JPanel(new BorderLayout());
    // Nineteen columns: the components sit in the even columns 2 to 18, separated by gap columns,
    // all on the single content row 2.
    FormLayout fl = new FormLayout(
        "3dlu,pref,3dlu,pref,7dlu,pref,3dlu,pref,7dlu,pref,7dlu,pref,7dlu,pref,7dlu,pref,7dlu,pref,3dlu",
        "1dlu,pref,1dlu");
    CellConstraints cc = new CellConstraints();
    PanelBuilder pb = new PanelBuilder(fl);

    IhmFactory iF = IhmFactory.newInstance();

    pbValidateHeader = new JButton(iF
        .getIconFromResource("fr/quanenix/finances/cp/outil/ui/resources/add.png"));
    pbValidateHeader.setToolTipText("Ajouter un critère de reherche");

    // A plug-in's parameter line must stay the only line, so when one is active clearAll drops it
    // (and resets currentPlugin) before an ordinary line is added.
    lineAdder = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        if (currentPlugin != null)
          clearAll();
        addLine();
      }
    };
    pbValidateHeader.addActionListener(lineAdder);
    pbSearch = new JButton(iF
        .getIconFromResource("fr/quanenix/finances/cp/outil/ui/resources/search.png")) {
      private static final long serialVersionUID = 1L;

      /**
       * Override pour afficher l'attente pendant l'action
       */
      @Override
      public void fireActionPerformed(ActionEvent event) {
        try {
          parentFrame.startWaiter();
          super.fireActionPerformed(event);
        } finally {
          parentFrame.stopWaiter();
        }
      }
    };
    pbSearch.setToolTipText("Chercher");
    pbSearch.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        search();
      }
    });
    // Enabled by validateHeader once both a collectivité and a budget are selected.
    pbSearch.setEnabled(false);

    colls = new JComboBox(collectivites);

    budgets = new JComboBox();
    // Selected before the listener is registered, so this does not trigger a budget reload; the
    // first collectivité's budgets are loaded explicitly further down from collectivites.get(0),
    // which requires the list to be non-empty.
    colls.setSelectedIndex(0);
    // On a collectivité change the criteria are cleared and the budgets reloaded. If loading
    // fails, data stays an empty vector and the budget combo ends up empty. Selecting the first
    // budget fires the budgets listener registered later in this method, which rebuilds the header
    // state and the first line.
    colls.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        clearAll();
        Pair collectivite = (Pair) colls.getSelectedItem();
        Vector<Pair> data = new Vector<Pair>();

        try {
          data = wrapper.getBudgets(em, collectivite);
        } catch (Exception ex) {
          // Attention no parent frame
          Component c = SearchWindow.this;
          while (c != null && !(c instanceof JFrame))
            c = c.getParent();
          if (c != null)
            new DisplayExceptionDlg((JFrame) c, ex);
          else
            ex.printStackTrace();
        }
        budgets.removeAllItems();
        for (Iterator it = data.iterator(); it.hasNext();) {
          Pair c = (Pair) it.next();
          budgets.addItem(c);
        }
        if (budgets.getItemCount() > 0)
          budgets.setSelectedIndex(0);

      }

    });

    criterias = new Vector<CriteriaViewer>();
    pb.add(iF.newLabel("Collectivité", "normal"), cc.xy(2, 2));
    pb.add(colls, cc.xy(4, 2));
    pb.add(iF.newLabel("Code Budget", "normal"), cc.xy(6, 2));
    pb.add(budgets, cc.xy(8, 2));
    pb.add(pbValidateHeader, cc.xy(10, 2));
    pb.add(pbSearch, cc.xy(12, 2));
    // Created inline and kept disabled until addLine puts a criteria line in place.
    pb.add(pbClear = new JButton(iF
        .getIconFromResource("fr/quanenix/finances/cp/outil/ui/resources/clearAll.png")), cc
        .xy(14, 2));
    mainPane.add(pb.getPanel(), BorderLayout.NORTH);
    pbClear.setEnabled(false);
    pbClear.setToolTipText("Supprimer tous les critères");
    pbClear.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        clearAll();
      }
    });
    JButton pbRequests = new JButton(iF
        .getIconFromResource(ImageResources.OPEN_REQUEST));
    pbRequests.setToolTipText("Recherches spécifiques");
    pbRequests.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        selectRequest();
      }
    });
    pb.add(pbRequests, cc.xy(16, 2));
    JButton pbSave = new JButton(iF.getIconFromResource(ImageResources.SAVE));
    pbSave.setToolTipText("Sauvegarder la recherche");
    pbSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        saveRequest();
      }
    });
    pb.add(pbSave, cc.xy(18, 2));
    // Criteria lines are stacked from the top with no gaps; the scroll pane below shows them.
    scroller = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0));
    sc = new JScrollPane(scroller);
    // At this point the budget combo has no items yet, so currentBudget is null and this call
    // changes nothing; the effective call comes after the budgets are filled.
    validateHeader();
    sc.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitter.setLeftComponent(sc);
    // Empty placeholder until ResultDisplayerThread installs the result table.
    splitter.setRightComponent(new JPanel());
    mainPane.add(splitter, BorderLayout.CENTER);
    JPanel bottomPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
    bottomField = new JTextField();
    bottomField.setEditable(false);
    bottomField.setBackground(bottomPane.getBackground());

    bottomField.setBorder(BorderFactory.createEmptyBorder());
    bottomField.setColumns(50);
    bottomPane.add(bottomField);
    mainPane.add(bottomPane, BorderLayout.SOUTH);
    // Pressing Enter in the frame triggers the search button.
    getRootPane().setDefaultButton(pbSearch);

    // Each handler informs MainWindow through notifyParentStateChanged, so the main window can
    // refresh whatever depends on the active inner window.
    InternalFrameListener adapter = new InternalFrameAdapter() {
      @Override
      public void internalFrameClosing(InternalFrameEvent e) {
        logger.debug("timeCountLocal=" + DataHandler.timeCountLocal);
        logger.debug("timeCountExtern=" + DataHandler.timeCountExtern);
        notifyParentStateChanged();
      }

      /**
       * changer le titre de la fenêtre lors d'une réduction
       */
      @Override
      public void internalFrameIconified(InternalFrameEvent e) {
        // The iconified title drops the "Recherche - " prefix but keeps the rank, for example
        // "État <3>".
        setTitle(em.getTitre() + " <" + rank + ">");
        notifyParentStateChanged();
      }

      /**
       * rétablir le titre de la fenêtre lors d'une ré ouverture
       */
      @Override
      public void internalFrameDeiconified(InternalFrameEvent e) {
        setTitle(title);
        notifyParentStateChanged();
      }

      /**
       * au maximum de se passer devant à la réactivation de la fenêtre.
       */
      @Override
      public void internalFrameActivated(InternalFrameEvent e) {
        moveToFront();
        notifyParentStateChanged();
      }
    };
    this.addInternalFrameListener(adapter);
    setContentPane(mainPane);
    setIconifiable(true);
    // Done here explicitly because the earlier setSelectedIndex on the collectivité combo ran
    // before its listener existed.
    Vector<Pair> data = new Vector<Pair>();

    try {
      data = wrapper.getBudgets(em, collectivites.get(0));
    } catch (Exception ex) {
      // Attention no parent frame
      Component c = this;
      while (c != null && !(c instanceof JFrame))
        c = c.getParent();
      if (c != null)
        new DisplayExceptionDlg((JFrame) c, ex);
      else
        ex.printStackTrace();
    }
    budgets.removeAllItems();
    for (Iterator it = data.iterator(); it.hasNext();) {
      Pair c = (Pair) it.next();
      budgets.addItem(c);
    }
    budgets.setSelectedIndex(0);
    // Now that a budget is selected, this call fetches the collections and adds the first criteria
    // line; the budgets listener is added only afterwards, so this selection does not clear
    // anything.
    validateHeader();
    budgets.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        clearAll();
        validateHeader();
      }
    });

    // pack sizes the frame from its content; the divider is then set 100 pixels down for the
    // criteria area.
    pack();
    splitter.setDividerLocation(100);
  }

  /**
   * controle de la cohérence du bandeau de recherche
   */

  protected void validateHeader() {
    // Reads both combos. Only when both have a selection does it enable search, fetch the [data,
    // reference] collection pair for the keys, and append a criteria line. It appends even if
    // lines already exist, so callers that need a fresh header call clearAll first. If the fetch
    // fails, the previous collections are kept and the error is shown.
    currentBudget = (Pair) budgets.getSelectedItem();
    currentCollectivite = (Pair) colls.getSelectedItem();
    if (currentBudget != null && currentCollectivite != null) {
      pbSearch.setEnabled(true);
      try {
        CollectionClient[] searchRoot = wrapper.getSearchRootCollection(em,
            currentCollectivite.key, currentBudget.key);
        dataCollection = searchRoot[0];
        refCollection = searchRoot[1];
        addLine();
      } catch (dbXMLException dbEx) {
        // Attention no parent frame
        Component c = this;
        while (c != null && !(c instanceof JFrame))
          c = c.getParent();
        if (c != null)
          new DisplayExceptionDlg((JFrame) c, dbEx);
        else
          dbEx.printStackTrace();
      }
    }
  }

  /**
   * l'action de recherche. On remplit le modele de la JTable avec une nouvelle
   * liste
   */
  protected void search() {
    // In plug-in mode the XPath path is skipped entirely and the plug-in runs asynchronously.
    if (currentPlugin != null) {
      searchWithPlugin();
      return;
    }
    SearchThread searcher = null;

    try {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      // The thread is started and joined immediately, so the caller (the event thread when the
      // button is used) blocks until the search and display are finished. Errors are carried back
      // in the thread's fields and reported here after the join.
      searcher = new SearchThread();

      searcher.start();
      searcher.join();
    } catch (InterruptedException iEx) {
      logger.error("thread casse");
    } catch (OutOfMemoryError oomErr) {
      searcher.exceptionDuringProcess = oomErr;
    } finally {
      setCursor(Cursor.getDefaultCursor());
      if (searcher != null && searcher.exceptionDuringProcess != null) {
        // A ToolException carries a user message shown as a warning. obj is set only for error
        // code 6, and in that case the offending line gets focus.
        if (searcher.exceptionDuringProcess instanceof ToolException) {
          ToolException tEx = (ToolException) searcher.exceptionDuringProcess;
          JOptionPane.showMessageDialog(this, tEx.getMessage(), "",
              JOptionPane.WARNING_MESSAGE);
          if (searcher.obj != null) {
            ((CriteriaViewer) searcher.obj).doFocusOnError();
          }
        } else {
          new DisplayExceptionDlg(parentFrame, searcher.exceptionDuringProcess);
        }
      }
    }

  }

  /**
   * ajouter un champs de recherche sur une des propriétés de la balise XML
   */

  protected void addLine() {
    logger.debug("size: " + criterias.size());
    // The last argument marks the first line: it is true only when no line exists yet.
    CriteriaViewer cv = new CriteriaViewer(this, em, dataCollection,
        refCollection, criterias.size() == 0);
    criterias.add(cv);
    if (pbClear != null)
      pbClear.setEnabled(true);
    if (scroller != null)
      scroller.add(cv);
    // Before the frame is shown, the line is only added; pack in initComponents lays it out later.
    if (isVisible()) {
      cv.setVisible(true);
      sc.scrollRectToVisible(cv.getBounds());
      repaintCriterias();
    }

  }

  /**
   * supprimer un des champs de recherche
   * 
   * @param whichOne
   */
  protected void removeLine(CriteriaViewer whichOne) {

    // Removes the viewer from both the panel and the list so they stay in the same order and size.
    scroller.remove(whichOne);
    criterias.remove(whichOne);
    repaintCriterias();

  }

  /**
   * Does nothing until the frame is visible, since the code below needs the frame's desktop pane.
   */
  protected void repaintCriterias() {
    if (!isVisible())
      return;
    scroller.getSize();
    // Resetting the viewport view makes the scroll pane pick up the panel's new preferred size
    // after lines were added or removed.
    sc.setViewportView(scroller);

    // On force un redimensionnement de la fenêtre.
    getDesktopPane().getDesktopManager().beginResizingFrame(this,
        JFrame.NORMAL);
    // Begins, performs and ends a resize to the unchanged bounds through the desktop manager,
    // forcing the frame to relayout.
    Rectangle r = getBounds();
    getDesktopPane().getDesktopManager().resizeFrame(this, r.x, r.y, r.width,
        r.height);
    getDesktopPane().getDesktopManager().endResizingFrame(this);

  }

  /**
   * Garde les critères de la fenêtre sous le code et le libellé demandés, comme recherche
   * sauvegardée de l'état.
   */
  protected void saveRequest() {
    DlgGetPair dlg = new DlgGetPair(parentFrame,
        "Code et libellé de la recherche à sauvegarder");
    // run returns true only when the user confirmed a code and a libellé.
    if (dlg.run()) {
      RechercheModel rm = new RechercheModel(dlg.getCode(), dlg.getLibelle(),
          em.getId());
      for (CriteriaViewer cv : criterias) {
        // The cast requires each viewer's marshallable model to be a CritereModel; a clone of it
        // is stored in the request.
        rm.getCriteres().add(((CritereModel) cv.getXmlMarshallable()).clone());
      }
      parentFrame.saveRequest(rm);
    }
  }

  /**
   * Propose les plug-ins et les recherches sauvegardées de l'état : un plug-in remplace les
   * critères par ses paramètres, une recherche par ses critères avec leurs valeurs.
   */
  protected void selectRequest() {
    // Plug-ins come first, then the saved requests for this état; both are shown as
    // ListDisplayable entries.
    Vector<ListDisplayable> requests = new Vector<ListDisplayable>(em.getPlugins());
    requests.addAll(parentFrame.getSavedRequests(em));
    DlgSelectRequest dlg = new DlgSelectRequest(parentFrame, requests);
    if (dlg.run()) {
      // Clears the lines and resets currentPlugin before either kind of selection is applied.
      clearAll();
      if (dlg.getSelectedItem() instanceof RechercheModel) {
        for (CritereModel cm : ((RechercheModel) dlg.getSelectedItem())
            .getCriteres()) {
          // One ordinary line per saved critère: addLine creates the viewer, and its model is then
          // replaced by a clone of the saved one, so the first critère goes on the line flagged as
          // first.
          addLine();
          criterias.lastElement().changeCritereModel(cm.clone());
        }
      } else {
        PluginModel pm = (PluginModel) dlg.getSelectedItem();
        // Set after clearAll, which nulls it; from here on search delegates to searchWithPlugin.
        currentPlugin = pm;
        // Built directly rather than through addLine, with an extra true flag, and loaded with a
        // clone of the plug-in's parameter critère.
        CriteriaViewer cv = new CriteriaViewer(this, em, dataCollection,
            refCollection, true, true);
        cv.changeCritereModel(pm.getCritere().clone());
        criterias.add(cv);
        scroller.add(cv);
        cv.setVisible(true);
        repaintCriterias();
      }
    }
  }

  /**
   * Lance le plug-in choisi sur la collectivité et le budget courants, avec les paramètres
   * saisis ; l'attente prend fin quand il signale COMPLETED, ou qu'il a échoué.
   */
  protected void searchWithPlugin() {
    // In plug-in mode the only line holds the plug-in parameters.
    CriteriaViewer cv = criterias.get(0);
    try {
      // The class named in the model is loaded by reflection and must have a no-argument
      // constructor and implement SearchPlugin.
      SearchPlugin plugin = (SearchPlugin) Class.forName(
          currentPlugin.getClassName()).getDeclaredConstructor().newInstance();
      // The start time passed here lets the plug-in's result display report the elapsed time.
      plugin.init(currentPlugin, cv.getParameters(), dataCollection, em, this,
          parentFrame, System.currentTimeMillis());
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      // The wait cursor is reset only by this listener, either on a "COMPLETED" property or when
      // the SwingWorker state becomes DONE, and not when execute returns.
      plugin.addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
          if ("COMPLETED".equals(evt.getPropertyName())
              || SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
            setCursor(Cursor.getDefaultCursor());
          }
        }
      });
      plugin.execute();
    } catch (ToolException tEx) {
      JOptionPane.showMessageDialog(this, tEx.getMessage(), "",
          JOptionPane.WARNING_MESSAGE);
      cv.doFocusOnError();
    } catch (Exception ex) {
      new DisplayExceptionDlg(parentFrame, ex);
    }
  }

  /**
   * l'action du bouton "exporter"
   */

  public void export() {
    // Returns when there are no results or the frame is iconified.
    if (!canExport())
      return;

    EtatResultTableModel ertm = (EtatResultTableModel) table.getModel();

    JFileChooser fc = new JFileChooser();

    fc.setFileFilter(new FileFilter() {
      @Override
      public boolean accept(File f) {

        // Shows directories and files whose name ends with ".csv" in any case.
        return f.isDirectory() || f.getName().toUpperCase().endsWith(".CSV");
      }

      @Override
      public String getDescription() {
        return "Fichier CSV";
      }
    });

    ExportOptionPane eop = new ExportOptionPane();
    fc.setAccessory(eop);
    if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
      File f = fc.getSelectedFile();
      String fileName = f.getAbsolutePath();
      int len = fileName.length();
      // Looks for a dot among the sixth- to third-last characters: "/tmp/result" (length 11) gives
      // "resu", which has no dot, so it becomes "/tmp/result.CSV"; "/tmp/r.csv" (length 10) gives
      // "/r.c", which has a dot, so the name is kept.
      if (fileName.substring(len - 6, len - 2).indexOf('.') < 0) {
        fileName += ".CSV";
        f = new File(fileName);
      }

      // Stored in the static field so that the next ExportOptionPane starts with this separator.
      MainWindow.fieldSeparator = eop.getSeparator();
      String out = null;
      int[] selectedRows = table.getSelectedRows();
      // When "Tout" is not chosen, only the rows selected in the table are written.
      out = ertm.getCsvBuffer(MainWindow.fieldSeparator, eop.getExportAll(),
          selectedRows);
      FileWriter fw = null;
      try {
        fw = new FileWriter(f);
        fw.write(out);
        fw.flush();
        fw.close();
      } catch (IOException ioEx) {
        Component c = this;
        while (c != null && !(c instanceof JFrame))
          c = c.getParent();
        new DisplayExceptionDlg((JFrame) c, ioEx);
        try {
          if (fw != null)
            fw.close();
        } catch (IOException closeEx) {
          // le fichier est déjà en erreur
        }
      }

    }

  }

  public boolean canExport() {
    // Export is also refused while the frame is iconified.
    return canExport && !isIcon();
  }

  private void notifyParentStateChanged() {
    // Starts from the desktop pane's parent, so the frame must be inside a desktop pane; only a
    // MainWindow ancestor is notified.
    Container c = getDesktopPane().getParent();
    while (c != null && !(c instanceof JFrame))
      c = c.getParent();
    if (c != null && c instanceof MainWindow) {
      MainWindow mw = (MainWindow) c;
      mw.innerWindowChanged();
    }

  }

  /**
   * effacer tout
   */
  private void clearAll() {
    // Returns when called before the criteria list exists.
    if (criterias == null)
      return;

    // Removes lines from last to first through removeLine, so the panel and the list shrink
    // together.
    while (criterias.size() > 0) {
      removeLine(criterias.elementAt(criterias.size() - 1));
    }
    currentPlugin = null;

  }

  private class ExportOptionPane extends JPanel {
    private static final long serialVersionUID = 1L;
    boolean allSelection = false;
    /**
     * Starts from the separator used in the last export.
     */
    String separator = MainWindow.fieldSeparator;
    private JTextField fldSep;
    private JRadioButton rbAll, rbSelection;

    public ExportOptionPane() {
      super();
      initComponents();
    }

    private void initComponents() {
      // One content column; the label, field and two radio buttons go on rows 2, 4, 6 and 8.
      FormLayout fl = new FormLayout("1dlu,pref, 1dlu",
          "1dlu, pref, 1dlu, pref, 4dlu, pref, 1dlu, pref, 1dlu");
      CellConstraints cc = new CellConstraints();
      PanelBuilder pb = new PanelBuilder(fl, this);
      IhmFactory iF = IhmFactory.newInstance();

      int col = 2;
      int start = 2;
      pb.add(iF.newLabel("Séparateur"), cc.xy(col, 0 + start));
      pb.add(fldSep = new JTextField(separator), cc.xy(col, 2 + start));

      pb.add(rbSelection = new JRadioButton("Séléction"), cc.xy(col,
          4 + start));

      pb.add(rbAll = new JRadioButton("Tout"), cc.xy(col, 6 + start));
      ButtonGroup bg = new ButtonGroup();
      bg.add(rbSelection);
      bg.add(rbAll);

      // Exporting everything is the default choice.
      rbAll.setSelected(true);
      this.setVisible(true);
    }

    public String getSeparator() {
      String sep = fldSep.getText();
      // Typing the two characters backslash and t gives a real tab separator.
      if ("\\t".equals(sep))
        sep = "\t";
      return sep;
    }

    public boolean getExportAll() {
      return rbAll.isSelected();
    }

  }

  /**
   * Méthode utilisée pour charger une feuille XSL, en remplaçant
   * @@XSL_LOCATION@@ par son emplacement.
   * 
   * @param fileName
   *            le nom de la feuille XSL.
   * @return le flux {@code InputStream} correspondant à la feuille de style.
   */
  private InputStream getInputStream(String fileName) throws IOException {
    // The XSL directory comes from the system property documents.def.dir.
    File dir = new File(System.getProperty("documents.def.dir"));
    File f = new File(dir, fileName);

    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
    byte[] b = new byte[256];
    // The bytes are decoded once whole, with the encoding that the declaration names.
    ByteArrayOutputStream buff = new ByteArrayOutputStream();

    int read = bis.read(b);
    // Copies the whole file into memory, stopping when read returns -1 at end of stream.
    while (read > 0) {
      buff.write(b, 0, read);
      read = bis.read(b);
    }
    bis.close();

    // ISO-8859-1 maps every byte to one character, so the declaration can be read whatever the
    // real encoding is; the bytes are then decoded again with the encoding it names.
    String encoding = getEncoding(buff.toString("ISO-8859-1"));
    String ret = buff.toString(encoding).replaceAll("@@XSL_LOCATION@@",
        "file:///" + f.getPath().replace('\\', '/'));

    // Re-encoded with the same encoding the declaration names, so the stream matches its own
    // header.
    return new ByteArrayInputStream(ret.getBytes(encoding));

  }

  private void displayHtmlStream(InputStream is) throws IOException {
    // écrit le flux dans un fichier temporaire puis l'ouvre
    File tmpDir = new File(System.getProperty("java.io.tmpdir"));
    // Output goes into a fixed sub-directory of java.io.tmpdir, created if missing; createTempFile
    // gives each display a unique .html name.
    tmpDir = new File(tmpDir, "XEMELIOS");

    tmpDir.mkdirs();
    File tmp = File.createTempFile("xemelios-data-", ".html", tmpDir);

    BufferedInputStream bis = new BufferedInputStream(is);
    BufferedOutputStream bos = new BufferedOutputStream(
        new FileOutputStream(tmp));
    // The finally closes both streams even if the copy fails.
    try {
      byte[] buff = new byte[1024];
      int lengthRead = bis.read(buff);
      while (lengthRead > 0) {
        bos.write(buff, 0, lengthRead);
        lengthRead = bis.read(buff);
      }
      bos.flush();
    } finally {
      bos.close();
      bis.close();
    }

    try {
      String prefix = System.getProperty("navigator.url.prefix");
      if (prefix == null)
        prefix = "";
      // The canonical path of the temporary file is what gets opened by StartUrl.
      String url = tmp.getCanonicalPath();
      StartUrl.startUrl(url);
    }

    catch (ToolException toEx) {
      // The error code is logged before the dialog is shown on the enclosing JFrame.
      logger.error("ToolException: " + toEx.getErrorCode());
      // Attention no parent frame
      Component c = this;
      while (c != null && !(c instanceof JFrame))
        c = c.getParent();
      if (c != null)
        new DisplayExceptionDlg((JFrame) c, toEx);
      else
        toEx.printStackTrace();
    }

  }

  /**
   * Méthode permettant d'obtenir l'encoding d'un flux à partir de son entête.
   * 
   * @param buffer
   *            le contenu du flux
   */
  private static String getEncoding(String buffer) {
    String ret = null;
    String buff = new String(buffer);

    // Only the first "<?...?>" block is read, so the buffer must contain "<?". For example, with
    // encoding="ISO-8859-1" inside double or single quotes, the value ISO-8859-1 is returned. With
    // no encoding attribute, UTF-8 is returned.
    buff = buff.substring(buff.indexOf("<?"));
    // Keeps everything up to and including the first "?>" that follows.
    buff = buff.substring(0, buff.indexOf("?>") + 2);

    String header = buff;
    int encodingPos = header.indexOf("encoding=");
    if (encodingPos >= 0) {
      // The offset 9 is the length of "encoding=".
      String s = header.substring(encodingPos + 9);

      if (s.startsWith("\"") || s.startsWith("'")) {
        // A quoted value runs up to the next quote of the same kind.
        ret = s.substring(1, s.indexOf(s.charAt(0), 1));
      } else {
        // An unquoted value has the trailing "?>" cut off and is trimmed, then cut at the first
        // space: "encoding=UTF-8 ?>" gives "UTF-8".
        s = s.substring(0, s.length() - 2).trim();
        if (s.indexOf(' ') > 0) {
          ret = s.substring(0, s.indexOf(' '));
        } else {
          ret = s;
        }
      }
    } else {
      ret = "UTF-8";
    }

    logger.debug("encoding=" + ret);
    return ret;
  }

  /**
   * Affiche dans la fenêtre de recherche un jeu de résultats : une ligne par élément trouvé (au
   * plus maxDisplay), avec les colonnes de la liste donnée, puis le nombre trouvé et la durée
   * depuis start. Utilisé par la recherche XPath et par les plug-ins de recherche.
   */
  public static class ResultDisplayerThread implements Runnable {
    private ResultSetClient rs;
    private ListeResultatModel lrm;
    private long start;
    private EtatModel em;
    private SearchWindow sw;

    public ResultDisplayerThread(ResultSetClient rs, ListeResultatModel lrm,
        long start, EtatModel em, SearchWindow sw) {
      this.rs = rs;
      this.lrm = lrm;
      this.start = start;
      this.em = em;
      this.sw = sw;
    }

    /**
     * Checked exceptions from display are rethrown wrapped in a RuntimeException, since run cannot
     * declare them.
     */
    public void run() {
      try {
        display();
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    }

    void display() throws Exception {
      // The TreeSet keeps the DataHandlers in their natural order; the table model is built from
      // this set.
      TreeSet<DataHandler> ts = new TreeSet<DataHandler>();
      int count = 0;
      CachedData cache = new CachedData();
      // The état's maxDisplay caps how many results are loaded into the table.
      int maxItems = em.getElement().getMaxDisplay();
      while (rs.next() && (count < maxItems)) {

        ts.add(new DataHandler(lrm, (Element) rs.getResult(),
            rs.getCollection(), rs.getResultKey(), cache));
        count++;
      }

      // on affiche un warning sur nombre d'éléments trouvés dépasse un max.
      if (rs.next()) {
        // The warning is posted to the event thread with invokeLater; the Thread object is used
        // there only as a Runnable.
        Thread th = new Thread() {
          @Override
          public void run() {
            JOptionPane.showMessageDialog(sw,
                "Cette recherche ramène trop d'éléments pour pouvoir tous les afficher",
                "Recherche imprécise", JOptionPane.WARNING_MESSAGE);
          }
        };
        SwingUtilities.invokeLater(th);
      }

      rs.close();

      TableModel tm = new EtatResultTableModel(lrm, ts);
      // A new table replaces any previous one, so the listeners below are attached once per
      // search.
      sw.table = new JTable(tm);
      sw.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      // tri
      JTableHeader header = sw.table.getTableHeader();
      // The sorting header renderer wraps the header's default renderer.
      header.setDefaultRenderer(new TableHeaderRenderer(header
          .getDefaultRenderer()));
      sw.table.getTableHeader().addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent evt) {
          Point p = evt.getPoint();
          int row = sw.table.rowAtPoint(p);
          int col = sw.table.columnAtPoint(p);
          // Converted to the model index, so sorting stays correct after the user reorders
          // columns.
          col = sw.table.convertColumnIndexToModel(col);
          if (row == 0) {

            if (evt.getClickCount() == 2) {
              EtatResultTableModel etrm = (EtatResultTableModel) sw.table
                  .getModel();

              logger.debug("tri par col " + etrm.getColumnName(col));
              etrm.sortRequired(col);
            }
          }
        }

      });

      sw.table.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent evt) {
          // Details are offered only when the état names an XSL sheet.
          if ((em.getXslt() != null) && (em.getXslt().length() != 0)) {
            Point p = evt.getPoint();
            int row = sw.table.rowAtPoint(p);
            if (row >= 0) {// les header ne répondent pas
              if (evt.getClickCount() == 2) {
                try {
                  logger.debug("Detail row: " + row);
                  EtatResultTableModel etrm = (EtatResultTableModel) sw.table
                      .getModel();
                  // Double-clicking a row takes its DataHandler, serializes the element into its
                  // document in place of the état's balise, and prefixes a UTF-8 declaration, so
                  // getEncoding returns UTF-8 here.
                  DataHandler dh = etrm.getRowAt(row, 0);
                  Element el = dh.getElement();

                  String sXmlData = XmlUtils.getXmlData(el);
                  String fullData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                      + XmlUtils.getXmlDataSubstituteNode(dh.getDocument()
                          .getFirstChild(), sXmlData, em.getBalise());
                  logger.debug(fullData);
                  String encoding = getEncoding(fullData);
                  InputStream is = sw.getInputStream(em.getXslt());
                  // The XML is transformed with the XSL stream, and the resulting HTML is written
                  // to a temporary file and opened.
                  InputStream htmlStream = DematTransform.transform(
                      new ByteArrayInputStream(fullData.getBytes(encoding)),
                      is, encoding);
                  sw.displayHtmlStream(htmlStream);
                  System.out.println(fullData);
                } catch (Exception ex) {
                  Component c = sw.table;
                  while (c != null && !(c instanceof JFrame))
                    c = c.getParent();
                  if (c != null)
                    new DisplayExceptionDlg((JFrame) c, ex);
                  else
                    ex.printStackTrace();
                }

              }
            }
          }

        }
      });

      // The divider position is saved and restored around the component swap, which would
      // otherwise move it.
      int pos = sw.splitter.getDividerLocation();
      JScrollPane scrollTable = new JScrollPane(sw.table);
      scrollTable
          .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      scrollTable
          .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      sw.splitter.setRightComponent(scrollTable);

      sw.splitter.setDividerLocation(pos);
      // Repaints the split pane immediately instead of waiting for a queued repaint.
      sw.splitter.paintImmediately(sw.splitter.getBounds());
      sw.canExport = ts.size() > 0;

      sw.notifyParentStateChanged();

      // Elapsed seconds since start: 1500 ms gives 1.5 and 1234 ms gives 1.234 with the pattern
      // 0.0##, using the default locale's decimal separator.
      double duration = (System.currentTimeMillis() - start) / 1000.0;
      NumberFormat nf = new DecimalFormat("0.0##");

      sw.bottomField.setText(count + " enregistrement(s) trouvé(s) en "
          + nf.format(duration) + " s");
    }
  }

  /**
   * thread de recherche
   * 
   * 
   */
  private class SearchThread extends Thread {
    /**
     * l'exception
     */
    public Throwable exceptionDuringProcess = null;

    /**
     * l'objet qui a généré l'exception
     */
    public Object obj = null;

    public SearchThread() {
      super("Searcher");
    }

    /**
     * run
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
      // The measured time also includes building the query and displaying the results.
      long start = System.currentTimeMillis();
      setPriority(MIN_PRIORITY);
      StringBuffer buff = new StringBuffer();
      // The query starts with the état's element path, and each line appends its fragment. A line
      // joined with "||" starts an XPath union by adding "|" and the path again, so with path
      // /doc/el the result takes the form /doc/el...|/doc/el....
      buff.append(em.getElement().getPath().getPath());
      boolean shouldContinue = true;
      // Copie de la liste de l'état, complétée des champs optionnels cochés.
      ListeResultatModel lrm = new ListeResultatModel("liste-resultat");
      lrm.getListeChamps().addAll(em.getElement().getListeResultat()
          .getListeChamps());
      for (Iterator<CriteriaViewer> it = criterias.iterator(); it.hasNext();) {
        CriteriaViewer cv = it.next();
        try {
          if (cv.getAndOrEr().equals("||")) {
            buff.append("|").append(em.getElement().getPath().getPath());
          }
          buff.append(cv.getXPathExpr());
          ChampModel option = cv.getOptionnalField();
          // Each optional field is added at most once, whichever lines request it.
          if (option != null && !lrm.getListeChamps().contains(option)) {
            lrm.getListeChamps().add(option);
          }
        } catch (ToolException tEx) {
          shouldContinue = false;
          parentFrame.stopWaiter();
          setPriority(NORM_PRIORITY);
          // Only code 6 is reported to the user, with the offending line; other codes are only
          // logged. In both cases the loop stops and no query runs.
          if (tEx.getErrorCode() != 6) {
            logger.error(tEx.getMessage(), tEx);
          } else {
            setCursor(Cursor.getDefaultCursor());
            exceptionDuringProcess = tEx;
            obj = cv;
          }
          break;
        } catch (Exception ex) {
          // Other exceptions are recorded and the loop goes on to the next line, but the query is
          // still skipped.
          shouldContinue = false;
          parentFrame.stopWaiter();
          exceptionDuringProcess = ex;
        }
      }
      if (!shouldContinue) {
        return;
      }
      // The old table is emptied with a fresh model and its model disposed before the query, so
      // stale rows are not shown while the new search runs.
      if (table != null) {
        EtatResultTableModel tm = (EtatResultTableModel) table.getModel();
        EtatResultTableModel tmTmp = new EtatResultTableModel(em.getElement()
            .getListeResultat(), new TreeSet<DataHandler>());
        table.setModel(tmTmp);
        tmTmp.fireTableStructureChanged();
        if (tm != null) {
          tm.dispose();
        }
        tm = null;
      }

      logger.debug(buff.toString());
      try {

        // The query runs as XPath with an empty namespace map.
        ResultSetClient rs = dataCollection.queryCollection("XPath",
            buff.toString(), new HashMap());
        long searchLength = System.currentTimeMillis() - start;
        logger.debug("found " + rs.getCount() + "in " + searchLength + " ms");

        // display is called directly on this thread, so the join in search also waits for the
        // table to be filled.
        new ResultDisplayerThread(rs, lrm, start, em, SearchWindow.this).display();
      }
      catch (Throwable th) {
        // Memory and stack exhaustion are turned into ToolException code 7, so search shows its
        // message as a warning rather than an error dialog.
        if (th instanceof OutOfMemoryError) {
          exceptionDuringProcess = new ToolException(
              "Mémoire insuffisante pour cette requête. \n"
                  + "Essayez d'augmenter les paramètres -Xmx et -Xss de la JVM ou affinez votre requête.",
              7);
        } else if (th instanceof StackOverflowError) {
          exceptionDuringProcess = new ToolException(
              "Mémoire insuffisante pour cette requête. \n"
                  + "Essayez d'augmenter les paramètres -Xmx et -Xss de la JVM ou affinez votre requête.",
              7);
        } else
          exceptionDuringProcess = th;
      }
    }

  }

}
