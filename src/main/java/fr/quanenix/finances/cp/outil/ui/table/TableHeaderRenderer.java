/*
 * Draws table headers with a sort marker by wrapping the table's original header renderer: cells
 * of ordinary rows come back from that renderer unchanged, while header cells (row below 0) become
 * a panel with the column name, plus an up or down icon on the sorted column. The sort column and
 * direction come from the table model, which must be an EtatResultTableModel.
 */
package fr.quanenix.finances.cp.outil.ui.table;

import fr.quanenix.finances.cp.utils.ui.IhmFactory;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class TableHeaderRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 4049921558426236473L;
	private ImageIcon iiSortAscending;
	private ImageIcon iiSortDescending;
	private TableCellRenderer parent;

	/**
	 * Both icons are loaded once here; getIconFromResource yields null when no image reader
	 * matches or reading fails, and the label then shows no image.
	 */
	public TableHeaderRenderer(TableCellRenderer defaultRenderer) {
		parent = defaultRenderer;

		IhmFactory iF = IhmFactory.newInstance();
		iiSortAscending = iF.getIconFromResource("fr/quanenix/finances/cp/outil/ui/resources/sort-asc.png");
		iiSortDescending = iF.getIconFromResource("fr/quanenix/finances/cp/outil/ui/resources/sort-desc.png");
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		int realCol = col;
		Component defaultOne = parent.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, realCol);
		if(row>=0) return defaultOne;
		EtatResultTableModel ertm = (EtatResultTableModel)table.getModel();
		JPanel pane = new JPanel();
		pane.setBorder(BorderFactory.createEtchedBorder());
		pane.setBackground(defaultOne.getBackground());
		pane.add(new JLabel(table.getColumnName(realCol)));
		// The model gives its sort column as a model index, so converting it to a view index keeps
		// the icon on the right header after columns are moved; a hidden column converts to -1 and
		// matches no header.
		if(table.convertColumnIndexToView(ertm.getOrderByCol())==realCol) {
			ImageIcon ii = null;
			// a sort order of -1 means ascending
			if(ertm.getSortOrder()==-1)
				ii = iiSortAscending;
			else
				ii = iiSortDescending;
			pane.add(new JLabel(ii));
		}
		return pane;
	}
}
