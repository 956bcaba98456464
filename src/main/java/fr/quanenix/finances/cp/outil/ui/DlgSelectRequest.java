/*
 * Shows a modal dialog listing ListDisplayable items, drawn by MyCellRenderer with an icon chosen
 * from each item's resource string, and lets the user pick one. The JDialog constructor calls
 * createRootPane first, which builds escapeAction, and initComponents then reuses that action for
 * the cancel button. run() shows the dialog and blocks until it is hidden by Ok (with a
 * selection), the cancel button, Escape or the window close. It then reports whether Ok was used,
 * and getSelectedItem reads the list afterwards.
 */
package fr.quanenix.finances.cp.outil.ui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import fr.quanenix.finances.cp.utils.ui.IhmFactory;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * Dialogue permettant de sélectionner une requête parmi une liste.
 */
public class DlgSelectRequest extends JDialog {

	private static final long serialVersionUID = 3256721779816151348L;
	/**
	 * Assigned in createRootPane while the super constructor runs; having no initializer, it is
	 * not reset once super returns, and initComponents relies on it being set.
	 */
	private Action escapeAction;
    private Vector<? extends Object> data;
    /**
     * Set to true only by the Ok listener and only when a row is selected; every other way of
     * closing leaves it unchanged.
     */
    private boolean ret = false;
    private JList list = null;
    
    public DlgSelectRequest(JFrame parent, Vector<? extends ListDisplayable> data) {
        super(parent, true);
        this.data=data;
        initComponents();
    }
    
    protected void initComponents() {
        // Rows step by 2 to skip the spacer rows: sepInfo=2, lineInfo=4, sepData=6, listLine=8,
        // buttonLine1=10 match the pref, pref, pref, 90dlu and pref rows of the spec, so adding a
        // row means changing both.
        int sepInfo=2;
        int lineInfo=sepInfo+2;
        int sepData=lineInfo+2;
        int listLine=sepData+2;
        int buttonLine1=listLine+2;
        
        JTextArea area = null;
                
        // Separators span columns 2-3 while the text area and list sit in column 3 only, so they
        // appear indented 20dlu under their headings.
        FormLayout fl = new FormLayout(
            "3dlu,20dlu,140dlu,3dlu",
            "7dlu,pref,3dlu,pref,7dlu,pref,3dlu,90dlu,7dlu,pref,7dlu");
        CellConstraints cc = new CellConstraints();
        
        PanelBuilder pb = new PanelBuilder(fl);
        IhmFactory.newInstance();
        // Every element must implement ListDisplayable, since MyCellRenderer casts each value.
        list = new JList(data);
        pb.addSeparator("Informations",cc.xyw(2,sepInfo,2));
        pb.add(area=new JTextArea(),cc.xy(3,lineInfo));
        pb.addSeparator("Recherches",cc.xyw(2,sepData,2));
        JScrollPane scroller;
        pb.add(scroller = new JScrollPane(list),cc.xy(3,listLine,"fill, fill"));
        
        JButton pbOk = new JButton("Ok");
        
        JPanel bPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
        bPane.add(pbOk);
        JButton pbCancel;
        // escapeAction supplies both the "Annuler" text and the hide behaviour, so this button
        // closes exactly like Escape, without setting ret.
        bPane.add(pbCancel=new JButton(escapeAction));
        pb.add(bPane,cc.xyw(2,buttonLine1,2));

       area.setEditable(false);
       area.setLineWrap(true);
       area.setRows(3);
       // Matching the dialog background makes the read-only text area look like a label.
       area.setBackground(getBackground());
       area.setText("Sélectionnez dans la liste ci-dessous\n" +
                    "la recherche que vous souhaitez réafficher.");
       
       list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
       list.setCellRenderer(new MyCellRenderer());
       // The first click of a double click selects the row, so the programmatic Ok click then
       // finds a selection and closes with ret true.
       list.addMouseListener(new MouseAdapter() {
           public void mouseClicked(MouseEvent evt) {
               if (evt.getClickCount()==2) {
                   pbOk.doClick();
               }
           }
       });
       // Enter therefore triggers the cancel button and closes with no selection reported;
       // confirming needs Ok or a double click.
       getRootPane().setDefaultButton(pbCancel);
       setContentPane(pb.getPanel());
       pbOk.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               // With nothing selected, Ok does nothing and the dialog stays open.
               if (list.getSelectedValue()!=null) {
                   ret=true;
                   DlgSelectRequest.this.setVisible(false);
               }
           }
       });
       pack();
       setLocationRelativeTo(getParent());
    }
    
    /**
     * retourne true si l'on a appuyé sur Ok.
     */
    public boolean run() {
        // The dialog is modal, so setVisible blocks here until one of the close paths hides it.
        setVisible(true);
        return ret;
    }

    /**
     * Retourne l'objet cliqué si l'on a cliqué sur Ok.
     * De préférence après l'exécution de run.
     */
    public Object getSelectedItem() {
        // Returns the selected row however the dialog was closed, so callers check run() first;
        // null if nothing is selected.
        return list.getSelectedValue();
    }
    
    /**
     * Permet d'ajouter un listener sur la touche d'échappement
     * de la fenêtre (pour fermer la fenêtre).
     */
    protected JRootPane createRootPane() {
        KeyStroke ks = KeyStroke.getKeyStroke
            (KeyEvent.VK_ESCAPE, 0);
        JRootPane rp = new JRootPane();
        escapeAction=new AbstractAction("Annuler") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent evt) {
        		DlgSelectRequest.this.setVisible(false);
        	}
        };
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component of the dialog holds focus.
        rp.registerKeyboardAction(escapeAction,
            "TOTOTOTO", ks,
            JComponent.WHEN_IN_FOCUSED_WINDOW);
        return rp;
    }
    
    
    /**
     * Renderer individualisant l'affichage des items de la liste
     * en fonction de la propriété ListDisplayable de l'item.
     */
    private static class MyCellRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        private ImageIcon searchSaved;
        private ImageIcon searchPlugin;
        private ImageIcon exportPlugin;
        
        /**
         * Icons are loaded once per renderer, not on every row paint.
         */
        public MyCellRenderer() {
            IhmFactory iF = IhmFactory.newInstance();
            exportPlugin = iF.getIconFromResource(ImageResources.LST_EXPORT_P);
            searchPlugin = iF.getIconFromResource(ImageResources.LST_SEARCH_P);
            searchSaved = iF.getIconFromResource(ImageResources.LST_SEARCH_SAV);
        }
        
        public Component getListCellRendererComponent(JList list,Object value, int index, boolean isSelected, boolean cellHasFocus) {
            JLabel ancestor = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            ListDisplayable ld = (ListDisplayable) value;
            ImageIcon ii = null;
            JLabel ret = null;
            // A null resource, or one equal to none of the three LST_ constants, leaves ii null,
            // so the row shows text only; a value that is not a ListDisplayable throws
            // ClassCastException.
            if (ld.getResource()==null) {
                ret = new JLabel(ld.getDisplayName());
            } else {
                if (ld.getResource().equals(ImageResources.LST_EXPORT_P)) {
                    ii = exportPlugin;
                }
                else if (ld.getResource().equals(ImageResources.LST_SEARCH_P)) {
                    ii = searchPlugin;
                }
                else if (ld.getResource().equals(ImageResources.LST_SEARCH_SAV)) {
                    ii = searchSaved;
                }
            }
            ret = new JLabel(ld.getDisplayName(),ii,JLabel.LEFT);
            
            // Copies the border and colours the default renderer chose for this row's selection
            // and focus state; opaque, so that the selection background is painted.
            ret.setOpaque(true);
            ret.setBorder(ancestor.getBorder());
            ret.setBackground(ancestor.getBackground());
            ret.setForeground(ancestor.getForeground());
            return ret;
        }
    }

}
