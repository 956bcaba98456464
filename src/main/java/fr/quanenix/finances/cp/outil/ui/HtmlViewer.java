/*
 * Shows a URL in a resizable, closable internal frame, with a toolbar holding print, an address
 * field and a Go button above a scrolling read-only JEditorPane. The constructor loads
 * documentUrl, then registers the frame as hyperlink listener. Pages change by typing an address
 * and pressing Enter or Go, or by activating a link. In both cases failures are reported through
 * DisplayExceptionDlg, parented to the nearest enclosing JFrame when there is one.
 */
package fr.quanenix.finances.cp.outil.ui;

import fr.quanenix.finances.cp.utils.ui.DisplayExceptionDlg;
import fr.quanenix.finances.cp.utils.ui.HtmlPrinter;
import fr.quanenix.finances.cp.utils.ui.IhmFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Utilitaire permettant d'afficher un viewer html.
 * 
 * Un listener sur le champ d'adresse permet de naviguer
 * directement par saisie.
 */
public class HtmlViewer  extends JInternalFrame implements HyperlinkListener {

	private static final long serialVersionUID = 3257008752400807221L;
	private static final int WIDTH = 540;
    private static final int HEIGHT = 320;
  
    private URL documentUrl;
    private JEditorPane editorPane;
    private JTextField dfUrl;
    private JButton pbGo;
    
    /**
     * documentToDisplay must not be null: the address field is filled from it with toExternalForm
     * at the end of initializeComponents.
     */
    public HtmlViewer(URL documentToDisplay, String title) {
        super(title, true, true, true, true);
        this.documentUrl=documentToDisplay;
        initializeComponents();
        editorPane.addHyperlinkListener(this);
        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
    }
    
    protected void initializeComponents() {
        IhmFactory iF = IhmFactory.newInstance();
        
        editorPane = new JEditorPane();
        // JEditorPane only fires hyperlink events while not editable, so hyperlinkUpdate depends
        // on this setting.
        editorPane.setEditable(false);
        try {
           // A failure on the first load is only printed; the frame still opens, empty, with the
           // address in the field.
           editorPane.setPage(documentUrl);
        } catch (Exception ex) {
           ex.printStackTrace();
        }
        getContentPane().setLayout(new BorderLayout());
       
        JToolBar tb = new JToolBar();
        JButton pbPrint;
        tb.add(pbPrint = new JButton(iF.getIconFromResource(ImageResources.PRINT)));
        tb.addSeparator();
        tb.add(iF.newLabel("URL", "normal"));
        tb.add(dfUrl = new JTextField());
        Dimension dim = dfUrl.getMinimumSize();
        // Keeps the field's height but forces a minimum width of 100 pixels, so a narrow toolbar
        // cannot squeeze it away.
        dfUrl.setMinimumSize(new Dimension(100,(int) dim.getHeight()));
        tb.add(pbGo = new JButton(iF.getIconFromResource(ImageResources.GO)));
        
        getContentPane().add(tb, BorderLayout.PAGE_START);
        
        JScrollPane scroller;
        getContentPane().add(scroller = new JScrollPane(editorPane), BorderLayout.CENTER);
        scroller.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        
        pbPrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                HtmlPrinter printer = new HtmlPrinter();
                // The print dialog's result is passed straight to printJEditorPane together with
                // the pane showing the current page.
                printer.printJEditorPane(editorPane,printer.showPrintDialog());
            }
        });
        pbPrint.setToolTipText("Imprimer");
        pbGo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                String address = dfUrl.getText();
                try {
                    // An address without a known protocol throws MalformedURLException and takes
                    // the error path below.
                    URL url = new URL(address);
                    editorPane.setPage(url);
                } catch (Exception ex) {
                    // on recherche à tout hasard une fenetre
                    // parente pour lui fournir comme parent.
                    Component comp = HtmlViewer.this;
                    // Climbs the container chain; for an internal frame not placed inside a JFrame
                    // it ends at null, and the dialog gets no parent.
                    while (comp!=null && !(comp instanceof JFrame)) {
                        comp=comp.getParent();
                    }
                    if (comp!=null) {
                        new DisplayExceptionDlg((JFrame)comp,ex);
                    } else {
                        new DisplayExceptionDlg((JFrame)null,ex);
                    }
                }
            }
        });
        
        dfUrl.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                char c = evt.getKeyChar();
                // Either line terminator counts as Enter, so both key mappings trigger Go.
                if (c=='\n' || c=='\r') {
                    pbGo.doClick();
                }
            }
        });
        pbGo.setToolTipText("Go");
        
        // on alimente le champ avec la documentUrl présente.
        dfUrl.setText(documentUrl.toExternalForm());
        pack();
    }
  
    public void hyperlinkUpdate(HyperlinkEvent e) {
        try {
            // Only activated links navigate; entered and exited events are ignored. The field is
            // updated after setPage returns, so a failed load leaves the previous address shown.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                editorPane.setPage(e.getURL());
                dfUrl.setText(e.getURL().toExternalForm());
            }
        } catch (Exception ex) {
            // on recherche à tout hasard une fenetre
            // parente.
            Component comp = this;
            while (comp!=null && !(comp instanceof JFrame)) {
                comp=comp.getParent();
            }
            if (comp!=null) {
                new DisplayExceptionDlg((JFrame)comp,ex);
            } else {
                new DisplayExceptionDlg((JFrame)null,ex);
            }
        }
    }
  
    
}
