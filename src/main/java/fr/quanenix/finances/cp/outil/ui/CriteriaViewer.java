/*
 * Builds one Swing row for entering a search criterion: a delete icon with an ET/OU combo, a
 * criterion-type combo or a fixed label, and a flow panel that changeCritereModel rebuilds from
 * the criterion's InputModel and SelectModel entries. Each named input is registered in inputs
 * under names such as "OPERATEUR:id" or "VALEUR:id". getXPathExpr, getParameters and
 * getXmlMarshallable read values back through that table. Select lists are filled by XPath queries
 * on refCol and on the "special" sub-collection of dataCol, and dependent special keys are filled
 * when their combo gains focus. Validation errors record componentToFocus so that doFocusOnError
 * can move the cursor there.
 */
package fr.quanenix.finances.cp.outil.ui;

import com.obvevan.db.client.CollectionClient;
import com.obvevan.db.client.ResultSetClient;
import com.obvevan.util.dbXMLException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import fr.quanenix.finances.cp.outil.common.ToolException;
import fr.quanenix.finances.cp.outil.common.config.ChampModel;
import fr.quanenix.finances.cp.outil.common.config.CritereModel;
import fr.quanenix.finances.cp.outil.common.config.EtatModel;
import fr.quanenix.finances.cp.outil.common.config.InputModel;
import fr.quanenix.finances.cp.outil.common.config.OptionModel;
import fr.quanenix.finances.cp.outil.common.config.PropertyModel;
import fr.quanenix.finances.cp.outil.common.config.RecherchePaireModel;
import fr.quanenix.finances.cp.outil.common.config.SelectModel;
import fr.quanenix.finances.cp.outil.common.config.SpecialKeyEntryModel;
import fr.quanenix.finances.cp.utils.Pair;
import fr.quanenix.finances.cp.utils.ui.DisplayExceptionDlg;
import fr.quanenix.finances.cp.utils.ui.DlgSelectFromList;
import fr.quanenix.finances.cp.utils.ui.IhmFactory;
import fr.quanenix.finances.cp.utils.xml.dompath.DomPath;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Classe chargee de la saisie des criteres lors d'une recherche
 */
public class CriteriaViewer extends JPanel implements ActionListener {

	/**
	 * Same literal keys as the ET/OU pairs built in initialize, and the values getAndOrEr returns.
	 */
	static public final transient String OR_ASSOCIATOR = "||";
	static public final transient String AND_ASSOCIATOR = "&&";

	private static Logger logger = Logger.getLogger(CriteriaViewer.class);

	/*
	 * Interface pour lire les champs
	 */

	interface InputData {
		String getInputValue();

		void setInputValue(String data);

		/**
		 * MTextField returns its InputModel with the current text; MComboBox returns null when it
		 * was built without a SelectModel, as the operator combos are.
		 */
		XmlMarshallable getMarshallModel();

		String getName();
	}

	/*
	 * Une JTextField implementant l'interface InputData
	 */
	class MTextField extends JTextField implements InputData {

		private static final long serialVersionUID = 1L;
		private InputModel im;

		public MTextField(InputModel im) {

			this.im = im;

			if (im.isUppercase()) {
				// FilteredField upper-cases every inserted string, so typed, pasted and setText
				// content all end up upper-case.
				setDocument(new FilteredField());
			}

			if (im != null) {
				addCaretListener(new CaretListener() {

					public void caretUpdate(CaretEvent e) {
						MTextField.this.im.setValue(MTextField.this.getText());
					}

				});
			}
		}

		public String getInputValue() {
			return getText();
		}

		public void setInputValue(String data) {
			setText(data);
		}

		public XmlMarshallable getMarshallModel() {
			im.setValue(getInputValue());
			return im;
		}

	}

	/*
	 * Une JComboBox implementant l'interface InputData
	 */

	class MComboBox extends JComboBox implements InputData {

		private static final long serialVersionUID = 1L;

		private SelectModel sm;

		public MComboBox(Vector<Pair> data) {
			this(data, null);
		}

		public MComboBox(Vector<Pair> data, SelectModel sm) {
			super(data);
			setEditable(false);
			this.sm = sm;
			if (sm != null) {
				addListener();
			}

			// innerData is built from the same items given to the combo; with duplicate keys the
			// later Pair wins.
			innerData = new Hashtable<String, Pair>();
			for (Pair p : data) {
				innerData.put(p.key, p);
			}

		}

		public MComboBox(Pair[] data) {
			this(data, null);
		}

		public MComboBox(Pair[] data, SelectModel sm) {
			super(data);
			setEditable(false);
			this.sm = sm;
			if (sm != null) {
				addListener();
			}
			// Enregistrer nous-mêmes les contenus

			innerData = new Hashtable<String, Pair>();
			for (int i = 0; i < data.length; i++) {
				innerData.put(data[i].key, data[i]);
			}
		}

		/**
		 * Pushes the key of each new selection into the SelectModel, keeping it in step with the
		 * combo.
		 */
		private void addListener() {
			addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					if (getSelectedItem() != null) {
						sm.setValue(((Pair) getSelectedItem()).key);

					}
				}
			});
		}

		private Hashtable<String, Pair> innerData;

		/**
		 * Yields the Pair key (the code), not its label; null when nothing is selected.
		 */
		public String getInputValue() {
			Object item = getSelectedItem();
			if (item == null)
				return null;

			if (item instanceof Pair)
				return ((Pair) item).key;

			return item.toString();
		}

		/**
		 * An unknown key is appended as Pair(key, key), so a restored value always shows, with its
		 * code as its label.
		 */
		public void setInputValue(String data) {

			if (getItemCount() == 0) {
				// Asking for focus on an empty list lets a focus listener such as
				// SpecialKeyFocusAdapter fill it.
				grabFocus(); // On force la reprise de foccus
			}

			Pair p = innerData.get(data);
			if (p == null) {
				p = new Pair(data, data);
				this.addItem(p);
			}

			if (p != null) {
				setSelectedItem(p);
			}

		}

		public XmlMarshallable getMarshallModel() {
			if (sm == null)
				return null;

			sm.setValue(getInputValue());
			return sm;

		}

	}

	/**
	 * Set by getXPathExpr and getParameters when they reject an input; read by doFocusOnError.
	 */
	private JComponent componentToFocus = null;
	static IhmFactory iF = IhmFactory.newInstance();
	static ImageIcon deleteImg = iF.getIconFromResource(
	        "fr/quanenix/finances/cp/outil/ui/resources/deleteRow.png");

	/**
	 * Built once and shared by all instances, with the delete icon's size and the background of
	 * the first parent, to keep the column width when the delete icon is hidden.
	 */
	static ImageIcon blankImg = null;

	private static final long serialVersionUID = 3258412820227045174L;

	private JCheckBox chkDisplayOptionnal = null;
	private ChampModel optionnalField = null;
	private CritereModel currentCritereModel = null;
	private JLabel defaultLabel = null;

	private EtatModel em;

	/**
	 * refCol feeds the SelectModel reference queries; dataCol feeds the help buttons and, through
	 * its "special" collection, the special keys.
	 */
	private CollectionClient refCol, dataCol;

	private JComboBox cbxAndOr, cbxTypeCritere;

	/**
	 * Holder for the current criterion's inputs, emptied and refilled by changeCritereModel.
	 */
	private Container replaceMe;

	private SearchWindow parent;

	/**
	 * Component name to input; replaced by a fresh table at each criterion change, so stale inputs
	 * never stay reachable.
	 */
	private Hashtable<String, InputData> inputs;

	/**
	 * Also means no ET/OU combo is built, and getAndOrEr then returns "".
	 */
	private boolean hideRemoveIcon;

	private boolean hideChoice;

	public CriteriaViewer(SearchWindow parent, EtatModel em,
	        CollectionClient dataCol, CollectionClient refCol,
	        boolean hideRemoveIcon) {
		this(parent, em, dataCol, refCol, hideRemoveIcon, false);
	}

	public CriteriaViewer(SearchWindow parent, EtatModel em,
	        CollectionClient dataCol, CollectionClient refCol,
	        boolean hideRemoveIcon, boolean hideChoice) {

		this.parent = parent;
		this.hideRemoveIcon = hideRemoveIcon;
		this.em = em;

		this.dataCol = dataCol;
		this.refCol = refCol;
		this.hideChoice = hideChoice;

		if (blankImg == null) {
			Image img = new BufferedImage(deleteImg.getIconWidth(),
			        deleteImg.getIconHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D gr = (Graphics2D) img.getGraphics();

			gr.setBackground(parent.getBackground());
			gr.clearRect(0, 0, deleteImg.getIconWidth(), deleteImg
			        .getIconWidth());

			blankImg = new ImageIcon(img);
		}

		initialize(hideRemoveIcon, hideChoice);

	}

	/**
	 * Columns 2, 4, 6 and 8 hold the delete icon, the ET/OU combo, the type chooser and the
	 * growing input panel.
	 */
	protected void initialize(boolean hideRemoveIcon, boolean hideChoice) {

		FormLayout fl =
		        new FormLayout(
		                "3dlu,pref,3dlu,25dlu,3dlu,110dlu,3dlu,pref:grow(1.0),3dlu",
		                "0dlu,pref");

		PanelBuilder pb = new PanelBuilder(fl, this);

		CellConstraints cc = new CellConstraints();

		if (!hideRemoveIcon) {
			JLabel deleteMe = new JLabel(deleteImg);
			deleteMe.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent evt) {

					parent.removeLine(CriteriaViewer.this);

				}
			});
			deleteMe.setToolTipText("Supprimer ce critère");
			pb.add(deleteMe, cc.xy(2, 2));
			Pair[] data = new Pair[2];

			data[0] = new Pair("&&", "ET");
			data[1] = new Pair("||", "OU");

			pb.add(cbxAndOr = new JComboBox(data), cc.xy(4, 2));

		} else {
			pb.add(new JLabel(blankImg), cc.xy(2, 2));
		}

		// With hideChoice a placeholder label is shown; changeCritereModel later sets its text to
		// the criterion's libelle.
		if (!hideChoice) {
			pb.add(cbxTypeCritere = new JComboBox(em.getElement().getCriteres()),
			        cc.xy(6, 2));
			cbxTypeCritere.addActionListener(this);
		} else {
			pb.add(defaultLabel = new JLabel("XXXX"), cc.xy(6, 2));
		}

		pb.add(replaceMe = new JPanel(new FlowLayout()), cc.xy(8, 2));

		if (!hideChoice) {
			// JComboBox.setSelectedItem fires an action event even when item 0 is already
			// selected, so actionPerformed builds the first criterion's inputs here; an empty
			// criteria list would make this call throw.
			cbxTypeCritere.setSelectedIndex(0);
		} else {
			// In this mode no criterion is built, and currentCritereModel stays null until the
			// owner calls changeCritereModel, which the getters need.
			inputs = new Hashtable<String, InputData>();

		}

	}

	/**
	 * Works on a clone of the chosen model, so values typed here are not written into the shared
	 * model held by the combo.
	 */
	public void actionPerformed(ActionEvent evt) {
		logger.debug("event received: ");
		if (evt.getSource() == cbxTypeCritere) {
			inputs = new Hashtable<String, InputData>();
			CritereModel cm =
			        (CritereModel) cbxTypeCritere.getSelectedItem();
			changeCritereModel(cm.clone());
		}

	}

	/**
	 * The listener is taken off around setSelectedItem so that the change does not fire
	 * actionPerformed and rebuild the row a second time.
	 */
	protected void changeCritereModel(CritereModel cm) {
		if (!hideChoice && !cbxTypeCritere.getSelectedItem().equals(cm)) {
			// Update local combobox
			cbxTypeCritere.removeActionListener(this);
			cbxTypeCritere.setSelectedItem(cm);
			cbxTypeCritere.addActionListener(this);
		}

		currentCritereModel = cm.clone();

		// The inputs of the previous criterion go with its components.
		replaceMe.removeAll();
		inputs = new Hashtable<String, InputData>();

		if (hideChoice) {
			defaultLabel.setText(cm.getLibelle());
		}

		// Inputs are built in the model's order; any other model class is only logged.
		for (XmlMarshallable xm : cm.getInputs()) {
			if (xm instanceof InputModel) {
				ArrayList<Component> al = new ArrayList<Component>();
				InputModel im = (InputModel) xm;
				if (im.getLibelle() != null)
					al.add(getLabel(im.getLibelle()));
				String datatype = im.getDatatype();
				// String inputs get a match-mode combo and numeric ones a comparison combo, both
				// named "OPERATEUR:" plus the input id; other datatypes get only the text field.
				if ("string".equals(datatype)) {
					Pair[] pairs =
					        { new Pair("starts-with", "commence par"),
					                new Pair("contains", "contient"),
					                new Pair("ends-with", "fini par"),
					                new Pair("StringEquals", "égal à"),
					                new Pair("StringDiffers", "diffère de") };
					MComboBox opers = new MComboBox(pairs);
					opers.setName("OPERATEUR:" + im.getId());
					al.add(opers);
				} else if ("numeric".equals(datatype)) {
					Pair[] pairs =
					        { new Pair("=", "="), new Pair(">=", ">="),
					                new Pair(">", ">"), new Pair("<", "<"),
					                new Pair("<=", "<="), new Pair("!=", "!=") };
					MComboBox opers = new MComboBox(pairs);
					opers.setName("OPERATEUR:" + im.getId());
					al.add(opers);
				}
				MTextField jf = new MTextField(im);
				jf.setName("VALEUR:" + im.getId());

				jf.setColumns(10);
				al.add(jf);

				String helpPath = im.getHelpPath();

				if (helpPath != null) {
					JHelpButton pbHelp = new JHelpButton(jf, dataCol, helpPath);
					al.add(pbHelp);
				}

				if (im.getValue() != null) {
					jf.setText(im.getValue());
				}

				// Only named components enter inputs, and each is cast to InputData; here those
				// are the operator combo and the text field.
				for (Component c : al) {
					replaceMe.add(c);
					if (c.getName() != null) {
						inputs.put(c.getName(), (InputData) c);
					}
				}

			} else if (xm instanceof SelectModel) {
				SelectModel sm = (SelectModel) xm;

				// On consulte les collections pour remplir la liste
				Collection<Pair> data = null;
				
				ArrayList<FocusListener> focusListeners = new ArrayList<FocusListener>();

				// Entries are added in order: reference query results, then independent special
				// keys, then static options.
				data = sm.getNewRecipient();
				for (RecherchePaireModel rpm : sm.getRecherches()) {
					if (rpm.getPath() != null) {
						try {
							// Each search with a path queries refCol, and reads the code and label
							// from every result element through their DomPaths.
							ResultSetClient rs =
							        refCol.queryCollection("XPath", rpm
							                .getPath().getPath(),
							                new HashMap<String, String>());
							while (rs.next()) {
								Element el = (Element) rs.getResult();
								DomPath domPath =
								        rpm.getCodePath().getDomPath();
								String code = domPath.getValue(el, true);

								domPath = rpm.getLibellePath().getDomPath();

								String libelle = domPath.getValue(el, true);

								data.add(new Pair(code, libelle));
							}
						} catch (Exception dbEx) {

							// Pb de requetage !
							Component comp = this;

							while (comp != null && !(comp instanceof JFrame))
								comp = comp.getParent();

							if (comp != null) {
								new DisplayExceptionDlg((JFrame) comp, dbEx);
							} else {
								dbEx.printStackTrace();
							}

						}

					}

				}

				for (SpecialKeyEntryModel skem : sm.getSpecialKeys()) {
					// Independent keys are queried now; dependent ones (isDepends) get a focus
					// listener that queries when the combo gains focus, using the other inputs'
					// values.
					if (!skem.isDepends()) {
						StringBuffer request = new StringBuffer();
						// The key's path is appended to "//data", so a path "[@t='x']" gives
						// "//data[@t='x']".
						request.append("//data");

						if (skem.getPath() != null) {
							request.append(skem.getPath().getPath());
						}

						try {
							CollectionClient spc =
							        dataCol.getCollection("special");

							ResultSetClient rs =
							        spc.queryCollection("XPath", request
							                .toString(),
							                new HashMap<String, String>());

							while (rs.next()) {
								Element el = (Element) rs.getResult();

								// Attribute names come from the key position: position 2 reads
								// "sp2-code" and "sp2-desc".
								String code =
								        el.getAttribute("sp" + skem.getPos()
								                + "-code");
								String libelle =
								        el.getAttribute("sp" + skem.getPos()
								                + "-desc");
								Pair p = new Pair(code, libelle);

								// With isDistinct, a pair that data already contains is skipped.
								if (skem.isDistinct() && data.contains(p)) {
									//Ne rien faire
								} else {
									data.add(p);
								}
								
							}
						} catch (dbXMLException dbXmlEx) {
							new DisplayExceptionDlg(parent.parentFrame, dbXmlEx);
						}

					} else {
						try {
							SpecialKeyFocusAdapter fl =
							        new SpecialKeyFocusAdapter(this, skem, sm, dataCol
							                .getCollection("special"));
							focusListeners.add(fl);
						} catch (dbXMLException dbXmlEx) {
							new DisplayExceptionDlg(parent.parentFrame, dbXmlEx);
						}
					}

				}

				if (sm.getOptions() != null) {
					for (OptionModel om : sm.getOptions()) {
						data.add(new Pair(om.getValue(), om.getLibelle()));
					}
				}

				Vector<Pair> vData = new Vector<Pair>();

				for (Pair p : data) {
					vData.add(p);
				}

				// Given the SelectModel, so selections are pushed into it by the combo's listener.
				MComboBox cbxData = new MComboBox(vData, sm);
				cbxData.setName("VALEUR:" + sm.getId());
				// Ajout des listeners de focus
				if(!focusListeners.isEmpty()) {
					for(FocusListener fl : focusListeners) {
						cbxData.addFocusListener(fl);
					}
				}

				if (sm.getLibelle() != null) {
					replaceMe.add(getLabel(sm.getLibelle()));
				}
				replaceMe.add(cbxData);

				if (sm.getValue() != null) {
					Pair p = new Pair(sm.getValue(), "");

					// On a non-editable combo this selects only if an item in the list equals this
					// pair with an empty label.
					cbxData.setSelectedItem(p);
				}

				inputs.put(cbxData.getName(), cbxData);
			} else {
				logger.warn("classe non traitee: "
				        + xm.getClass().getName());
			}
		}

		// The check box exists only when the criterion has an optional field; getOptionnalField
		// returns that field only while the box is ticked.
		ChampModel option = cm.getChampOptionnel();

		if (option != null) {
			chkDisplayOptionnal =
			        new JCheckBox("Afficher le champ");
			optionnalField = option;
			replaceMe.add(chkDisplayOptionnal);

		} else {
			chkDisplayOptionnal = null;
			optionnalField = null;
		}

		parent.repaintCriterias();

		/* Une fois que tous les champs sont crees, il s'agit de prevoir les valeurs 
		 * precedentes si elles existent
		 */

		if (cm.getValeurs() != null) {
			for (PropertyModel pm : cm.getValeurs()) {
				String key = pm.getName();
				InputData id = inputs.get(key);
				if (id == null) {

					if (key.equals("AND_OR")) {
						Pair p =
						        new Pair(pm.getValue(),
						                "||".equals(pm.getValue()) ? "OU" : "ET");

						cbxAndOr.setSelectedItem(p);

					}
					continue;
				}

				// Cas particulier pour provoquer le remplissage de la
				// combobox origine
				if (id instanceof MComboBox) {
					JComboBox cbx = (JComboBox) id;
					cbx.dispatchEvent(new FocusEvent(cbx,
					        FocusEvent.FOCUS_GAINED));
				}

				id.setInputValue(pm.getValue());

			}

		}

	}

	public static Component getLabel(String lbl) {
		return iF.newLabel(lbl, "normal");
	}

	/**
	 * @return un expression xpath representant un critere de recherche
	 */
	public String getXPathExpr() throws ToolException {
		String expr = currentCritereModel.getPath().getPath();

		for (int ix = expr.indexOf("##"); ix >= 0; ix = expr.indexOf("##")) {
			String rest = expr.substring(ix + 2);

			// On a donc une string commencant par '##": la suivante doit
			// contenir le nom d'un
			// composant
			int pos = rest.indexOf("##");
			if (pos < 0) {
				throw new ToolException("Expression mal formee: " + expr,
				        5);
			}

			String middle = rest.substring(0, pos);

			// Prevoir de mettre le focus sur le controle si son n'est pas
			// renseigne
			InputData id = inputs.get(middle);

			if (id.getInputValue() == null || id.getInputValue().length() == 0) {
				componentToFocus = (JComponent) id;
				throw new ToolException(
				        "Le champ désigné par le curseur doit être rempli.",
				        6);
			} else if (id.getInputValue() != null
			        && id.getInputValue().indexOf('\"') >= 0) {
				componentToFocus = (JComponent) id;
				throw new ToolException(
				        "Le champ désigné par le curseur ne doit pas contenir de guillemets.",
				        6);
			}

			expr =
			        expr.replace("##" + middle + "##",
			                (id.getInputValue()));

		}

		// Remplacement des '{' et '}'

		expr = expr.replaceAll("\\{", "[").replaceAll("\\}", "]");

		return expr;

	}

	/**
	 * @return une Hashtable contenant les valeurs saisies, indexees par le
	 *         nom du champ
	 */
	public Hashtable<String, String> getParameters() throws ToolException {
		Hashtable<String, String> ret = new Hashtable<String, String>();

		Enumeration<InputData> enumer = inputs.elements();
		while (enumer.hasMoreElements()) {
			InputData id = enumer.nextElement();

			if (id.getInputValue() == null || id.getInputValue().length() == 0) {
				componentToFocus = (JComponent) id;
				throw new ToolException(
				        "Le champ désigné par le curseur doit être rempli.",
				        6);
			} else if (id.getInputValue() != null
			        && id.getInputValue().indexOf('\"') >= 0) {
				componentToFocus = (JComponent) id;
				throw new ToolException(
				        "Le champ désigné par le curseur ne doit pas contenir de guillemets.",
				        6);
			}

			ret.put(id.getName(), id.getInputValue());
		}

		return ret;

	}

	/**
	 * "" for a row without the ET/OU combo, otherwise "&&" or "||".
	 */
	public String getAndOrEr() {

		if (hideRemoveIcon)
			return "";

		return ((Pair) cbxAndOr.getSelectedItem()).key;

	}

	/**
	 * Donne le focus au champ signale en erreur, s'il y en a un
	 */
	public void doFocusOnError() {
		if (componentToFocus != null) {

			componentToFocus.grabFocus();

		}

	}

	public ChampModel getOptionnalField() {

		if (optionnalField == null)
			return null;

		if (chkDisplayOptionnal != null && chkDisplayOptionnal.isSelected()) {
			return optionnalField;
		} else {
			return null;
		}
	}

	/**
	 * Rewrites the model's saved values from the current inputs, plus "AND_OR" when the combo has
	 * a selection; changeCritereModel reads this same list back, so a saved criterion can be
	 * redisplayed with its values.
	 */
	public XmlMarshallable getXmlMarshallable() {
		currentCritereModel.getValeurs().removeAllElements();
		Enumeration<String> enumer = inputs.keys();
		InputData id;
		
		
		while (enumer.hasMoreElements()) {
			String name = enumer.nextElement();
			id = inputs.get(name);
			currentCritereModel.getValeurs().add(
					new PropertyModel(name, id.getInputValue()));
		}

		// Il y a peut etre un combo pour ET ou OU
		if (cbxAndOr != null && cbxAndOr.getSelectedItem() != null) {
			currentCritereModel.getValeurs().add(
					new PropertyModel("AND_OR",
							((Pair) cbxAndOr.getSelectedItem()).key));
		}

		return currentCritereModel;
	}

	/**
	 * Square "..." button, as tall as the field, that lists the distinct results of an XPath query
	 * on dataCol and copies the chosen one into the field.
	 */
	private class JHelpButton extends JButton {

		private static final long serialVersionUID = 1L;
		private JTextField targetField;

		private CollectionClient col;
		private String path;

		JHelpButton(JTextField targetField, CollectionClient cc, String path) {
			super("...");

			this.targetField = targetField;
			this.col = cc;
			this.path = path;

			Dimension fieldSize = targetField.getPreferredSize();

			setPreferredSize(new Dimension((int) fieldSize.getHeight(),
			        (int) fieldSize.getHeight()));
			setToolTipText("Liste des éléments");

			addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					displayHelpBox();
				}

			});
		}

		protected void displayHelpBox() {
			// A TreeSet sorts the XML-unescaped results and drops duplicates before they are shown
			// in the dialog.
			TreeSet<String> values = new TreeSet<String>();

			try {

				setCursor(new Cursor(Cursor.WAIT_CURSOR));

				ResultSetClient rs =
				        col.queryCollection("XPath", path,
				                new HashMap<String, String>());

				while (rs.next()) {

					String value =
					        StringEscapeUtils.unescapeXml(rs
					                .getResultAsText());

					values.add(value);

				}

				// The dialog owner is the nearest enclosing JFrame above the SearchWindow, or null
				// if there is none.
				Container c = CriteriaViewer.this.parent;
				while (c != null && !(c instanceof JFrame))
					c = c.getParent();

				DlgSelectFromList dsfl =
				        new DlgSelectFromList((JFrame) c, values);

				if (dsfl.run()) {
					targetField.setText(dsfl.getSelectedValue());
				}

			} catch (Throwable t) {

				Container c = CriteriaViewer.this.parent;
				while (c != null && !(c instanceof JFrame))
					c = c.getParent();

				new DisplayExceptionDlg((JFrame) c, t);

			} finally {
				setCursor(Cursor.getDefaultCursor());
			}

		}

	}

	private class FilteredField extends PlainDocument {

		private static final long serialVersionUID = 1L;

		@Override
		public void insertString(int offset, String str, AttributeSet attr)
		        throws BadLocationException {

			if (str == null)
				return;

			str = str.toUpperCase();

			super.insertString(offset, str, attr);
		}

	}

	private class SpecialKeyFocusAdapter extends FocusAdapter {

		private CriteriaViewer cv;
		private SelectModel sm;
		private SpecialKeyEntryModel skem;
		private CollectionClient spc;
		/** Les entrées que ce remplissage a ajoutées, les seules remplacées au suivant. */
		private Vector<Pair> added = new Vector<Pair>();

		public SpecialKeyFocusAdapter(CriteriaViewer cv,
		        SpecialKeyEntryModel skem, SelectModel sm,
		        CollectionClient spc) {

			this.cv = cv;
			this.skem = skem;
			this.sm = sm;
			this.spc = spc;

		}

		@Override
		public void focusGained(FocusEvent evt) {
			MComboBox cbx = (MComboBox) evt.getSource();
			// L'entrée choisie (un mois rétabli) le reste si le nouveau remplissage la contient
			Object selected = cbx.getSelectedItem();
			
			// Enlever immédiatement le FocusListener
			cbx.removeFocusListener(this);
			// Only the entries added by the previous fill are removed, so the static and reference
			// entries built in changeCritereModel stay.
			for (Pair p : added) {
				cbx.removeItem(p);
				cbx.innerData.remove(p.key);
			}
			added.clear();

			StringBuffer request = new StringBuffer();
			request.append("//data");

			Vector<Pair> data = new Vector<Pair>();

			if (skem.getPath() != null) {
				String path = skem.getPath().getFormattedPath();

				int pos = path.indexOf("##");
				while (pos >= 0) {
					int endPos = path.indexOf("##", pos + 2);

					String pattern = path.substring(pos, endPos + 2);
					String itemName = pattern.substring(2, pattern.length() - 2);

					logger.debug("itemName=" + itemName);

					InputData id = cv.inputs.get(itemName);
					if (id.getInputValue() == null
					        || id.getInputValue().length() <= 0) {
						// On remplace par le vide

						path = path.replace(pattern, "\"\"");

					} else {
						path = path.replace(pattern, id.getInputValue());
					}

					pos = path.indexOf("##");
				}

				request.append(path);

				try {
					ResultSetClient rs =
					        spc.queryCollection("XPath", request.toString(),
					                new HashMap<String, String>());

					Collection<Pair> tmp = sm.getNewRecipient();
					while (rs.next()) {
						Element el = (Element) rs.getResult();

						String code =
						        el.getAttribute("sp" + skem.getPos() + "-code");
						String libelle =
						        el.getAttribute("sp" + skem.getPos() + "-desc");
						Pair p = new Pair(code, libelle);

						// The distinct check compares only against this fill's results, not
						// against items already in the combo.
						if (skem.isDistinct() && tmp.contains(p)) {
							// On ne rajoute pas
						} else {
							tmp.add(p);
						}

					}
					data.addAll(tmp);
					
					for (Pair p : data) {
						cbx.addItem(p);
						cbx.innerData.put(p.key, p);
					}
					added.addAll(data);
					if (selected != null) {
						cbx.setSelectedItem(selected);
					}

					cbx.setPopupVisible(true);
					cbx.grabFocus();
					
					//Rajouter le FocusListener	
					cbx.addFocusListener(this);
					
				} catch (dbXMLException dbXmlEx) {
					logger.error("dans focusGained", dbXmlEx);
					// Re-added after a query error so that the next focus gain retries the query.
					cbx.addFocusListener(this);
				}
			}
		}

	}

}
