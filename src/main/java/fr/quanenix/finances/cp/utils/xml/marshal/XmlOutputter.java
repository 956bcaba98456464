package fr.quanenix.finances.cp.utils.xml.marshal;

import fr.quanenix.finances.cp.utils.mutable.MutableBoolean;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.Stack;
import java.util.Vector;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * La classe d'écriture XML basée sur un PrintWriter 
 * 
 */
public class XmlOutputter extends PrintWriter
{

	/**
	 * Représente un attribut lié a un tag donné, dans le stream de sortie
	 */
	class Attribute
	{
		private String attName = null;
		private String value = null;

		/**
		 * @param attName le nom de l'attribut
		 * @param value  la valeur de l'attribut
		 */
		public Attribute(String attName, String value)
		{
			this.attName = attName;
			this.value = value;
		}

		/** 
		 * @see java.lang.Object#toString()
		 */
		public String toString()
		{
			return " " + attName + "=\"" + value + "\"";
		}
	}

	/**
	 * Le niveau d'indentation de l'ouput à mettre en place
	 */
	private int indentLevel = 0;

	/**
	 * La chaine contenant l'indentation de base
	 */
	public static final transient String INDENT_STR = " ";

	/**
	 * Ensemble des attributs à inscrire dans le flux de sortie
	 */
	private Vector<Attribute> attributes = null;

	/**
	 * Flag utilisé pour savoir si les attributs ont été écrits dans le stream
	 * ou non.
	 */
	private boolean attributesFlushed = false;

	/**
	 * Indentation par défaut
	 */
	private String indentStr = " ";

	/**
	 * La pile des tests d'indentation. Est true si l'élément 
	 * courant en doit être indenté et false sinon.
	 */
	private Stack<MutableBoolean> stack = null;

	/**
	 * @param out 
	 */
	public XmlOutputter(OutputStream out)
	{
		super(out, false, StandardCharsets.UTF_8);
		init();
	}

	/**
	 * @param out
	 * @param autoFlush
	 */
	public XmlOutputter(OutputStream out, boolean autoFlush)
	{
		super(out, autoFlush, StandardCharsets.UTF_8);
		init();
	}

	/**
	 * @param out
	 */
	public XmlOutputter(Writer out)
	{
		super(out);
		init();
	}

	/**
	 * @param out
	 * @param autoFlush
	 */
	public XmlOutputter(Writer out, boolean autoFlush)
	{
		super(out, autoFlush);
		init();
	}

	/**
	 * @param attr le nom de l'attribut
	 * @param value la valeur de l'attribut
	 */
	public void addAttribute(String attr, int value)
	{
		addAttribute(attr, Integer.toString(value));
	}

	/**
	 * @param attr le nom de l'attribut
	 * @param value la valeur de l'attribut
	 */
	public void addAttribute(String attr, long value)
	{
		addAttribute(attr, Long.toString(value));
	}

	/**
	 * @param attr le nom de l'attribut
	 * @param value la valeur de l'attribut
	 */
	public void addAttribute(String attr, String value)
	{
		this.attributes.add(new Attribute(attr, value));
	}

	/**
	 * Ajoute l'attribut, sa valeur échappée pour XML, s'il a une valeur.
	 * 
	 * @param attr le nom de l'attribut
	 * @param value la valeur de l'attribut, ou null
	 */
	public void addEscapedAttribute(String attr, String value)
	{
		if (value != null)
		{
			addAttribute(attr, StringEscapeUtils.escapeXml(value));
		}
	}

	/**
	 * @param attr le nom de l'attribut
	 * @param value la valeur de l'attribut
	 */
	public void addAttribute(String attr, BigDecimal value)
	{
		addAttribute(attr, value.toString());
	}

	/**
	 * @param attr le nom de l'attribut
	 * @param value la valeur de l'attribut
	 */
	public void addAttribute(String attr, boolean value)
	{
		addAttribute(attr, value ? "true" : "false");
	}

	/**
	 * Ecrit dans le flux un buffer directement
	 * 
	 * @param cData les données caractères à écrire
	 */
	public void addCharacterData(String cData)
	{
		flushAttributes(false);
		print(cData);
		if (cData.indexOf("\n") != -1)
		{
			stack.peek().setValue(true);
		}
	}

	/**
	 * Ferme un tag donné avec indentation correcte 
	 */
	public void endTag(String tag) throws InvalidParameterException
	{
		if (attributesFlushed)
		{
			this.indentLevel--;
			MutableBoolean bool = stack.pop();
			if (bool.booleanValue())
			{
				writeIndent();
			}
			this.print("</" + tag + ">"); 
			if (this.indentLevel == 0)
			{
				println();
			}
		}
		else
		{
			flushAttributes(true); // Insertion balise fermante (ou des attributs)
			this.indentLevel--;
			if (!this.stack.isEmpty())
			{
				this.stack.pop();
			}
		}
	}

	/**
	 * Force le flush du Buffer.
	 */
	public void flush()
	{
		super.flush();
	}

	/**
	 * Ecrit si nécessaire les attributs dans le flux de sortie
	 */
	private void flushAttributes(boolean close)
	{
		if (!attributesFlushed)
		{
			for (int i = 0; i < this.attributes.size(); i++)
			{
				print(this.attributes.get(i));
			}
			attributesFlushed = true;
			if (close)
			{
				print("/>");
			}
			else
			{
				print(">");
			}
		}
	}

	/**
	 * Initialise les structures internes et écrit la déclaration xml.
	 */
	private void init()
	{
		this.attributes = new Vector();
		this.stack = new Stack();
		print("<?xml version=\"1.0\" encoding=\"utf-8\"?"); // ne pas oublier le ">" à la fin de la déclaration xml
	}

	/**
	 * @param s le tag utilise par indent ("\n" ou " ")
	 */
	public void setIndentStr(String s)
	{
		this.indentStr = s;
	}

	/**
	 * Ecrit le tag passé en paramètre dans le printStream, puis ajoute une indentation
	 * suivant la profondeur dans l'arborescence de l'objet.
	 * 
	 * @param tag le tag XML
	 */
	public void startTag(String tag)
	{
		flushAttributes(false);
		this.attributesFlushed = false;
		this.attributes.removeAllElements();
		writeIndent();
		this.print("<" + tag);
		this.indentLevel++;
		if (!this.stack.isEmpty())
		{
			this.stack.peek().setValue(true);
		}
		this.stack.push(new MutableBoolean(false));
	}

	/**
	 * Ecrit l'indentation appropriée : un saut de ligne puis la chaine
	 * d'indentation répétée selon la profondeur courante.
	 */
	public void writeIndent()
	{
		println();
		for (int i = 0; i < this.indentLevel; i++)
		{
			print(this.indentStr);
		}
	}
}
