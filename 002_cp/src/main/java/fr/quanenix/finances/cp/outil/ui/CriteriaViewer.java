package fr.quanenix.finances.cp.outil.ui;

import com.obvevan.db.client.CollectionClient;
import com.obvevan.db.client.ResultSetClient;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import fr.quanenix.finances.cp.outil.common.ToolException;
import fr.quanenix.finances.cp.outil.common.config.CritereModel;
import fr.quanenix.finances.cp.outil.common.config.EtatModel;
import fr.quanenix.finances.cp.outil.common.config.InputModel;
import fr.quanenix.finances.cp.outil.common.config.OptionModel;
import fr.quanenix.finances.cp.outil.common.config.RecherchePaireModel;
import fr.quanenix.finances.cp.outil.common.config.SelectModel;
import fr.quanenix.finances.cp.utils.Pair;
import fr.quanenix.finances.cp.utils.ui.DisplayExceptionDlg;
import fr.quanenix.finances.cp.utils.ui.IhmFactory;
import fr.quanenix.finances.cp.utils.xml.dompath.DomPath;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * One row of search criteria: an optional delete icon and AND/OR combo, the criterion choice, and
 * input fields rebuilt from the chosen criterion's inputs.
 */
public class CriteriaViewer extends JPanel implements ActionListener
{
	/**
	 * These keys, not the "ET"/"OU" labels, are what getAndOrEr returns.
	 */
	public static final transient String OR_ASSOCIATOR = "||";
	public static final transient String AND_ASSOCIATOR = "&&";

	private static Logger logger = Logger.getLogger(CriteriaViewer.class);
	

	static IhmFactory iF = IhmFactory.newInstance();
	static ImageIcon deleteImg = iF.getIconFromResource(ImageResources.DELETE_ROW);
	static ImageIcon blankImg = null;
	
	private static final long serialVersionUID = 3258412820227045174L;

	private EtatModel em;
	
	private CollectionClient refCol;
	// la combobox des conjonctions
	private JComboBox cbxAndOr;
	// la combobox des chemins de criteres
	private JComboBox cbxTypeCritere;
	// le panel qui jouera le role de replacement
	private Container replaceMe;
	// la fenetre de recherche parente
	private SearchWindow parent;
	// les saisies du critere
	private Hashtable<String, InputData> inputs;
	// est-ce le premier critere ?
	private boolean isFirst;
	// le composant a focusser en cas d'erreur
	private JComponent componentToFocus = null;
	
	public CriteriaViewer(SearchWindow parent, EtatModel em, CollectionClient refCol, boolean isFirst)
	{
		this.parent = parent;
		this.isFirst = isFirst;
		this.em = em;		
		this.refCol = refCol;
		// The blank icon is static, so it is built once, using the background of the first parent
		// window. It has the delete icon's size so that first rows line up with the rows that have
		// a delete icon.
		if (blankImg == null)
		{
			Image img = new BufferedImage(deleteImg.getIconWidth(), deleteImg.getIconHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D gr = (Graphics2D)img.getGraphics();
			gr.setBackground(parent.getBackground());
			gr.clearRect(0, 0, deleteImg.getIconWidth(), deleteImg.getIconHeight());
			blankImg = new ImageIcon(img);
		}
		initialize(isFirst);
	}

	/**
	 * A la premiere passe, on cachera quelques controles non necessaires.
	 */
	protected void initialize(boolean isFirst)
	{
		// Column 2 holds the icon, column 4 the conjunction, column 6 the criterion and column 8
		// the inputs, which take the extra width. The first row is 0dlu high, so components go in
		// row 2.
		FormLayout fl = new FormLayout("3dlu,pref,3dlu,25dlu,3dlu,110dlu,3dlu,pref:grow(1.0),3dlu", "0dlu,pref");
		PanelBuilder pb = new PanelBuilder(fl, this);
		CellConstraints cc = new CellConstraints();

		if (!isFirst)
		{
			// ce label contiendra l'image supprimer
			JLabel deleteMe = new JLabel(deleteImg);
			// un clic sur l'image supprime la ligne
			deleteMe.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent evt)
				{
					parent.removeLine(CriteriaViewer.this);
				}
			});
			// l'info bulle pour cette image
			deleteMe.setToolTipText("Supprimer ce critère");
			pb.add(deleteMe, cc.xy(2, 2));

			// la combo des conjonctions
			Pair[] data =
			{
				new Pair(AND_ASSOCIATOR, "ET"), new Pair(OR_ASSOCIATOR, "OU")
			};
			pb.add(cbxAndOr = new JComboBox(data), cc.xy(4, 2));
		}
		else
		{
			// pour les premiers, on a juste besoin d'un label vide
			// qui sert de remplissage
			pb.add(new JLabel(blankImg), cc.xy(2, 2));
		}
		// ici, se trouve la liste des criteres possibles
		pb.add(cbxTypeCritere = new JComboBox(em.getElement().getCriteres()), cc.xy(6, 2));
		// The listener and replaceMe must both exist before setSelectedIndex(0), which fires
		// actionPerformed to fill in the inputs of the first criterion.
		cbxTypeCritere.addActionListener(this);
		// le panel qui contient les L&W du critere et accepte la saisie
		pb.add(replaceMe = new JPanel(new FlowLayout()), cc.xy(8, 2));
		// on leve l'evenement pour la premiere fois
		cbxTypeCritere.setSelectedIndex(0);
	}

	public void actionPerformed(ActionEvent evt)
	{
		logger.debug("event received: ");
		if (evt.getSource() == cbxTypeCritere)
		{
			// effacer les saisies utilisateur du critere en cours
			inputs = new Hashtable<String, InputData>();
			CritereModel cm = (CritereModel) cbxTypeCritere.getSelectedItem();
			// vider le panneau central et le repeupler (flow layout)
			replaceMe.removeAll();
			for (XmlMarshallable xm : cm.getInputs())
			{
				if (xm instanceof InputModel)
				{
					ArrayList<Component> al = new ArrayList<Component>();
					InputModel im = (InputModel) xm;
					if (im.getLibelle() != null)
						al.add(getLabel(im.getLibelle()));
					String datatype = im.getDatatype();
					if ("string".equals(datatype))
					{
						Pair[] pairs = new Pair[]
						{
							new Pair("starts-with","commence par"),
							new Pair("contains","contient"),
							new Pair("ends-with","fini par"),
							new Pair("StringEquals", "égal à"),
							new Pair("StringDiffers", "diffère de")
						};
						MComboBox opers = new MComboBox(pairs);
						opers.setName("OPERATEUR:"+im.getId());
						al.add(opers);
					}
					else if ("numeric".equals(datatype))
					{
						Pair[] pairs = new Pair[]
						{
							new Pair("=","="),
							new Pair(">=",">="),							
							new Pair(">",">"),		
							new Pair("<","<"),		
							new Pair("<=","<="),		
							new Pair("!=","!=")		
						};
						MComboBox opers = new MComboBox(pairs);
						opers.setName("OPERATEUR:"+im.getId());
						al.add(opers);
					}
					MTextField jf = new MTextField(im.isUppercase());
					jf.setName("VALEUR:"+im.getId());
					jf.setColumns(10);
					al.add(jf);
					for (Component c : al)
					{
						replaceMe.add(c);
						// Only named components are registered, so labels are skipped; the cast
						// holds because only MComboBox and MTextField get names here.
						if (c.getName() != null)
							inputs.put(c.getName(), (InputData) c);						
					}
				}
				else if (xm instanceof SelectModel)
				{
					SelectModel sm = (SelectModel) xm;
					// l'ensemble trie qui contient les donnees de la combobox
					TreeSet<Pair> data = new TreeSet<Pair>();
					// remplir les donnees de refList
					for (RecherchePaireModel rpm : sm.getRecherches())
					{
						if (rpm.getPath() != null)
						{
							try
							{
								logger.debug("querying ref with: " + rpm.getPath().getPath());
								// requeter la collection de references pour remplir le combo
								ResultSetClient rs = refCol.queryCollection("XPath", rpm.getPath().getPath(),
										new HashMap());
								while (rs.next())
								{
									Element el = (Element) rs.getResult();
									DomPath domPath = rpm.getCodePath().getDomPath();
									String code = domPath.getValue(el, true);
									domPath = rpm.getLibellePath().getDomPath();
									String libelle = domPath.getValue(el, true);
									data.add(new Pair(code, libelle));
								}
							}
							catch (Exception dbEx)
							{
								// During construction this panel has no frame yet, so a failure
								// then only prints the stack trace. Either way the combo is built
								// from whatever was collected.
								Component comp = this;
								while (comp != null && !(comp instanceof JFrame))
								{
									comp = comp.getParent();
								}
								if (comp != null)
								{
									new DisplayExceptionDlg((JFrame) comp, dbEx);
								}
								else
									dbEx.printStackTrace();
							}
						}
					}
					
					if (sm.getOptions() != null)
					{
						for (OptionModel om: sm.getOptions())
						{
							data.add(new Pair(om.getValue(),om.getLibelle()));
						}
					}
					// mettre ces donnees dans le combo
					Vector<Pair> vData = new Vector<Pair>();
					for (Pair p: data)
					{
						vData.add(p);
					}
					MComboBox cbxData = new MComboBox(vData);
					cbxData.setName("VALEUR:"+sm.getId());
					// on met le label devant le combo si on le trouve
					if (sm.getLibelle() != null)
						replaceMe.add(getLabel(sm.getLibelle()));
					replaceMe.add(cbxData);
					inputs.put(cbxData.getName(), cbxData);
				}
				else
				{
					logger.warn("classe non traitee: " + xm.getClass().getName());
				}
			}
			// The parent is told to redraw because the row's contents have changed.
			parent.repaintCriterias();
		}
	}

	/**
	 * Retourne un label construit par la fabrique d'IHM.
	 */
	public static Component getLabel(String lbl)
	{
		return iF.newLabel(lbl, "normal");
	}
	
	/**
	 * Cette fonction retourne l'expression xpath, avec les valeurs saisies
	 * substituees aux marqueurs ##id##.
	 */
	public String getXPathExpr() throws ToolException
	{
		// on a besoin du critere selectionne, de l'operateur et de la valeur
		String expr = ((CritereModel) cbxTypeCritere.getSelectedItem()).getPath().getPath(); 
		// Each pass replaces every occurrence of one marker and then searches again from the
		// start. Example: "a{@b=\"##VALEUR:1##\"}" with "X" typed gives a[@b="X"].
		int ix = expr.indexOf("##");
		while (ix >= 0)
		{
			String head = expr.substring(0,ix);
			String sTmp = expr.substring(ix+2);
			int pos = sTmp.indexOf("##");
			if (pos < 0)
				throw new ToolException("Expression mal formee: " + expr, 5);
			String tail = sTmp.substring(pos+2);
			String middle = sTmp.substring(0,pos);
			InputData id = (InputData) inputs.get(middle);
			// An empty field or one with a double quote stops the build, and that field is
			// remembered so doFocusOnError can move the cursor to it.
			if (id.getInputValue() == null || id.getInputValue().length() == 0)
			{
				componentToFocus = (JComponent) id;
				throw new ToolException("Le champ désigné par le curseur doit être rempli.", 6);
			}
			if (id.getInputValue() != null && id.getInputValue().indexOf('"') >= 0)
			{
				componentToFocus = (JComponent) id;
				throw new ToolException("Le champ désigné par le curseur ne doit pas contenir"
						+ " de guillemets.", 6);
			}
			expr = expr.replace("##"+middle+"##",id.getInputValue());
			ix = expr.indexOf("##");
		}
		// Braces become brackets only after substitution, so braces in typed values are converted
		// as well.
		expr = expr.replaceAll("\\{", "[").replaceAll("\\}", "]");
		return expr;
	}

	public String getAndOrEr()
	{
		// The first row has no conjunction combo (cbxAndOr stays null), so it adds no operator.
		if (isFirst)
			return "";
		return ((Pair)(Pair)cbxAndOr.getSelectedItem()).key;
	}
	
	public void doFocusOnError()
	{
		// Focuses the field recorded by the last failed getXPathExpr call, if any.
		if (componentToFocus != null)
			componentToFocus.grabFocus();
	}
	
	class MComboBox extends JComboBox implements InputData
	{
		private static final long serialVersionUID = 1L;

		public MComboBox(Vector<?> data)
		{
			super(data);
		}
		
		public MComboBox(Object[] data)
		{
			super(data);
		}

		/**
		 * Returns the Pair key, not its label, so values are substituted as codes.
		 */
		public String getInputValue()
		{
			Object item = getSelectedItem();
			if (item == null)
				return null;
			else if (item instanceof Pair) 
				return ((Pair)item).key;
			return item.toString();
		}				
	}
	
	class MTextField extends JTextField implements InputData
	{
		private static final long serialVersionUID = 1L;

		public MTextField()
		{
			this(false);
		}
		
		public MTextField(boolean onlyUppercase)
		{
			if (onlyUppercase)
			{
				setDocument(new FilteredField());
			}
		}

		public String getInputValue()
		{
			return getText();
		}		
	}
	
	// Ce filtre force le majuscule.
	private class FilteredField extends PlainDocument 
	{
		private static final long serialVersionUID = 1L;

		public FilteredField() 
		{
			super();
		}

		@Override
		public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException 
		{
			// Typed and pasted text is upper-cased before insertion; null is ignored.
			if (str == null)
				return;
			str = str.toUpperCase();
			super.insertString(offset, str, attr);
		}
	}
	
	interface InputData
	{
		public String getInputValue();
	}
}
