/*
 * Builds Swing labels, buttons and icons with shared styling. Labels take a style string that is
 * parsed into a font key and optional foreground and background colors. Fonts and colors are
 * derived once and cached per instance in two tables, while newInstance returns a fresh factory
 * with empty caches on every call. Every newButton variant adds the hover border handling, and
 * getIconFromResource reads an image from the class path.
 */
package fr.quanenix.finances.cp.utils.ui;

import fr.quanenix.finances.cp.utils.StringUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

public class IhmFactory {

	private Hashtable<String, Font> fonts = null;

	private Hashtable<String, Color> colors = null;

	private IhmFactory() {
		fonts = new Hashtable<String, Font>();
		colors = new Hashtable<String, Color>();
	}

	public static IhmFactory newInstance() {
		return new IhmFactory();
	}

	/**
	 * txtClass has the form fontSpec[:foreground[:background]]
	 */
	public JLabel newLabel(String text, String txtClass) {
		// For example, "bold:red" gives font key dialog-bold and red text with no background. When
		// txtClass is not null it needs at least one non-colon character, because the first token
		// is read without a check.
		String fontSpec = null;
		String fontColor = null;
		String backColor = null;
		if (txtClass != null) {
			StringTokenizer st = new StringTokenizer(txtClass, ":");
			fontSpec = st.nextToken();
			if (st.hasMoreTokens())
				fontColor = st.nextToken();
			if (st.hasMoreTokens())
				backColor = st.nextToken();
		}
		String fontName = "dialog-"
				+ (fontSpec != null ? fontSpec.toLowerCase() : "");
		JLabel ret = new JLabel(text);
		// A null style keeps the label's default font and colors.
		if (txtClass == null)
			return ret;
		ret.setFont(getFont(ret.getFont(), fontName));
		if (fontColor != null) {
			Color col = decodeColor(fontColor);
			if (col != null)
				ret.setForeground(col);
		}
		if (backColor != null) {
			Color col = decodeColor(backColor);
			if (col != null)
				ret.setBackground(col);
		}
		return ret;
	}

	public JLabel newLabel(String text) {
		return newLabel(text, null);
	}

	/**
	 * The key is matched by substring, and each later match restyles the previous result, so a key
	 * holding both italic and bold ends up bold only. The cache is keyed by name alone, so later
	 * calls with the same key get the font derived from the first call's base font.
	 */
	protected Font getFont(Font font, String c) {
		Font ret = fonts.get(c);
		if (ret == null) {
			ret = font;
			if (c.indexOf("normal") >= 0)
				ret = ret.deriveFont(Font.PLAIN);
			if (c.indexOf("italic") >= 0)
				ret = ret.deriveFont(Font.ITALIC);
			if (c.indexOf("bold") >= 0)
				ret = ret.deriveFont(Font.BOLD);
			fonts.put(c, ret);
		}
		return ret;
	}

	/**
	 * Accepts the color names exactly as listed, or #RRGGBB in either case; for example, "#FF8000"
	 * gives red 255, green 128, blue 0. Anything else returns null and is not cached.
	 */
	public Color decodeColor(String col) {
		String c = col.toLowerCase();
		Color ret = colors.get(c);
		if (ret == null) {
			if ("black".equals(col))
				ret = Color.BLACK;
			else if ("blue".equals(col))
				ret = Color.BLUE;
			else if ("cyan".equals(col))
				ret = Color.CYAN;
			else if ("darkgray".equals(col))
				ret = Color.DARK_GRAY;
			else if ("gray".equals(col))
				ret = Color.GRAY;
			else if ("green".equals(col))
				ret = Color.GREEN;
			else if ("lightgray".equals(col))
				ret = Color.LIGHT_GRAY;
			else if ("magenta".equals(col))
				ret = Color.MAGENTA;
			else if ("orange".equals(col))
				ret = Color.ORANGE;
			else if ("pink".equals(col))
				ret = Color.PINK;
			else if ("red".equals(col))
				ret = Color.RED;
			else if ("white".equals(col))
				ret = Color.WHITE;
			else if ("yellow".equals(col))
				ret = Color.YELLOW;
			else if (col.startsWith("#") && col.length()==7) {
				// #RRGGBB hexadecimal notation
				String s = col.toUpperCase();
				int r = Integer.parseInt(s.substring(1,3), 16); 
				int g = Integer.parseInt(s.substring(3,5), 16);
				int b = Integer.parseInt(s.substring(5,7), 16);
				ret = new Color(r,g,b);	
			}

			if(ret!=null)
				colors.put(col, ret);
		}
		return ret;
	}

	public JButton newButton(String text) {
		JButton ret = new JButton(text);
		addInfoMgr(ret);
		return ret;
	}

	public JButton newButton(Icon icon) {
		JButton ret = new JButton(icon);
		addInfoMgr(ret);
		return ret;
	}

	public JButton newButton(String text, Icon icon) {
		JButton ret = new JButton(text, icon);
		addInfoMgr(ret);
		return ret;
	}

	public JButton newButton(Action action) {
		JButton ret = new JButton(action);
		addInfoMgr(ret);
		return ret;
	}

	/**
	 * Shows the button border only while the mouse is over it.
	 */
	protected void addInfoMgr(JButton button) {
		// Opacity follows the border, so the button background is painted only while the mouse is
		// over it.
		button.setBorderPainted(false);
		button.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				((JButton) e.getSource()).setBorderPainted(true);
				((JButton) e.getSource()).setOpaque(true);
			}

			public void mouseExited(MouseEvent e) {
				((JButton) e.getSource()).setBorderPainted(false);
				((JButton) e.getSource()).setOpaque(false);
			}
		});
	}
	
	
	public ImageIcon getIconFromResource(String resName) {
		// Uses the first image reader registered for the resource's file suffix; with none, or on
		// an IOException, the method returns null.
		Iterator it = ImageIO.getImageReadersBySuffix(StringUtilities.getFileNameSuffix(resName));
		if(it.hasNext()) {
			ImageReader ir = (ImageReader)it.next();
			try (InputStream is = IhmFactory.class.getClassLoader().getResourceAsStream(resName)) {
				MemoryCacheImageInputStream fiis = new MemoryCacheImageInputStream(is);
				ir.setInput(fiis);
				BufferedImage bi = ir.read(0);
				// Closing the cache stream does not close the resource stream; the try block
				// closes that.
				fiis.close();
				return new ImageIcon(bi);
			}catch(IOException ioEx) {
				return null;
			}
		}

		return null;
	}
}
