package fr.quanenix.finances.cp.utils.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Place les composants les uns sous les autres, chacun à sa taille préférée et calé à gauche
 * (comme un FlowLayout, mais en colonne). L'alignement place la colonne en haut, au milieu ou en
 * bas du conteneur ; hgap est la marge à gauche et à droite, vgap l'écart entre les composants et
 * aux bords haut et bas.
 */
public class VerticalFlowLayout implements LayoutManager {

	public static final int TOP = 0;

	public static final int CENTER = 1;

	public static final int BOTTOM = 2;

	private int align;

	private int hgap;

	private int vgap;

	public VerticalFlowLayout(int align, int hgap, int vgap) {
		this.align = align;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int width = 0;
			int height = vgap;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (c.isVisible()) {
					Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
					width = Math.max(width, d.width);
					height += d.height + vgap;
				}
			}
			Insets in = parent.getInsets();
			return new Dimension(width + 2 * hgap + in.left + in.right, height + in.top + in.bottom);
		}
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			// Place libre sous la colonne, répartie selon l'alignement.
			int free = parent.getHeight() - preferredLayoutSize(parent).height;
			int y = in.top + vgap;
			if (free > 0) {
				if (align == CENTER)
					y += free / 2;
				else if (align == BOTTOM)
					y += free;
			}
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (c.isVisible()) {
					Dimension d = c.getPreferredSize();
					c.setBounds(in.left + hgap, y, d.width, d.height);
					y += d.height + vgap;
				}
			}
		}
	}
}
