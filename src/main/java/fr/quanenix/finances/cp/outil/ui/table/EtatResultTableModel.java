/*
 * Presents a list of DataHandler rows as a read-only Swing table whose columns are the fields of a
 * ListeResultatModel. Rows keep the iteration order of the TreeSet they came from. After each load
 * the current sort column and direction are read back from the first row. sortRequired toggles or
 * changes that sort by setting it on every row, rebuilding the TreeSet and reloading through
 * setData. getCsvBuffer exports the raw cell values, and dispose releases the references.
 */
package fr.quanenix.finances.cp.outil.ui.table;

import fr.quanenix.finances.cp.outil.common.config.ChampModel;
import fr.quanenix.finances.cp.outil.common.config.ListeResultatModel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public class EtatResultTableModel extends AbstractTableModel
{
  private static Logger logger = Logger.getLogger(EtatResultTableModel.class);

  private static final long serialVersionUID = 3546078073121223990L;

  private ListeResultatModel lrm;
  private ArrayList<DataHandler> data;
  private int orderByCol;
  private int sortOrder;

  private Class[] datatypes = null;

  public EtatResultTableModel(ListeResultatModel lrm, TreeSet<DataHandler> input)
  {

    this.lrm = lrm;
    this.data = new ArrayList<DataHandler>();

    // Every column value is asked for once and the result is discarded; any failure, even an
    // Error, is swallowed, so the row is still added.
    for(DataHandler dh : input)
    {
      for (int i = 0; i < lrm.getListeChamps().size(); i++)
      {
        try
        {
          dh.getValueAtColumn(i);
        }
        catch (Throwable t)
        {
        }
      }
      data.add(dh);
    }
    if (data.size() > 0)
    {
      DataHandler dh = data.get(0);
      orderByCol = dh.getOrderByColumn();
      sortOrder = dh.getSortOrder();
    }
    else
    {
      // With no rows the sort state falls back to column 0 and direction -1.
      orderByCol = 0;
      sortOrder = -1;
    }

  }

  /**
   * Retourne le nombre de lignes chargees de tableau.
   */
  public int getRowCount()
  {
    return data.size();
  }

  /**
   * Retourne le nombre de colonne du tableau.
   */
  public int getColumnCount()
  {
    return lrm.getListeChamps().size();
  }

  /** Retourne le titre d'une colonne. */
  public String getColumnName(int col)
  {
    ChampModel cm = lrm.getListeChamps().elementAt(col);
    return cm.getLibelle();
  }

  /** Retourn la classe de données d'une cellule. */
  public Class<?> getColumnClass(int col)
  {
    // Each column class is looked up once and kept; the array is sized from the column count at
    // the first call.
    if (datatypes == null)
    {
      datatypes = new Class[getColumnCount()];
    }
    if (datatypes[col] == null)
    {
      ChampModel cm = lrm.getListeChamps().elementAt(col);
      datatypes[col] = cm.getDataClass();
    }
    return datatypes[col];
  }

  /** Definit si une cellule du tableau est editable. */
  public boolean isCellEditable(int row, int column)
  {
    return false;
  }

  /** Retourne la valeur d'une cellule, ou null si elle n'est pas du type attendu. */
  public Object getValueAt(int row, int col)
  {
    try 
    {
      return getRowAt(row, col).getValueAtColumn(col);
    }
    catch (ParseException t)
    {
      // Only a ParseException becomes a null cell with a warning; other exceptions reach the
      // caller.
      ChampModel cm = lrm.getListeChamps().elementAt(col);
      logger.warn("Type non attendu: " + data + " n'est pas du type " + cm.getDataClass().getName());
      return null;
    }
  }
  
  /** Retourne la valeur brute d'une cellule. */
  public String getInnerValueAt(int row, int col)
  {
    String ret = getRowAt(row, col).getInnerDataAt(col);
    // A missing raw value becomes an empty string, so the CSV never shows null.
    return ret == null ? "" : ret;
  }

  /** Retourne une ligne. */
  public DataHandler getRowAt(int row, int col)
  {
    return data.get(row);
  }
  /** Modification d'une cellule : n'est pas supportee. */
  public void setValueAt(Object value, int row, int column)
  {
  }

  /** Ajoute un ecouteur. n'est pas utilise. */
  public void addTableModelListener(TableModelListener listener)
  {
  }

  /** Retire un ecouteur registre. n'est pas utilise. */
  public void removeTableModelListener(TableModelListener listener)
  {
  }

  public void setData(TreeSet<DataHandler> input)
  {
    this.data = new ArrayList<DataHandler>();

    for(DataHandler dh : input)
    {
      for (int i = 0; i < lrm.getListeChamps().size(); i++)
      {
        try
        {
          dh.getValueAtColumn(i);
        }
        catch (Throwable t)
        {
        }
      }
      data.add(dh);
    }
    if (data.size() > 0)
    {
      DataHandler dh = data.get(0);
      orderByCol = dh.getOrderByColumn();
      sortOrder = dh.getSortOrder();
    }
    else
    {
      orderByCol = 0;
      sortOrder = -1;
    }

  }

  public int sortRequired(int col)
  {
    logger.debug("sort required: "+col);
    // With no rows nothing changes and 0 is returned.
    if (data == null || data.size() == 0) return 0;
    int orderByCol = 0, sortOrder = 0;

    DataHandler dh = data.get(0);
    // Clicking the current sort column flips the direction: -1 becomes 1 and any other value
    // becomes -1, while a different column always starts at -1. For example, rows sorted on column
    // 2 with -1 become 1 after a click on column 2.
    if (dh.getOrderByColumn() == col)
    {
      if (dh.getSortOrder() == -1)
      {
        sortOrder = 1;
      }
      else
      {
        sortOrder = -1;
      }
      orderByCol = col;
    }
    else
    {
      orderByCol = col;
      sortOrder = -1;
    }
    this.orderByCol = orderByCol;
    this.sortOrder = sortOrder;
    // The TreeSet reorders the rows by their comparison under the new sort column, and rows that
    // compare as equal collapse into one.
    TreeSet<DataHandler> ts = new TreeSet<DataHandler>();
    for(DataHandler dh2 : data)
    {
      dh2.setOrderByColumn(orderByCol, sortOrder);
      ts.add(dh2);
    }
    setData(ts);
    this.fireTableStructureChanged();
    return sortOrder;
  }

  /**
   * @return the orderByCol
   */
  public int getOrderByCol()
  {
    return orderByCol;
  }

  /**
   * @return the sortOrder
   */
  public int getSortOrder()
  {
    return sortOrder;
  }
  
  public String getCsvBuffer(String fieldSeparator, boolean exportAll, 
      int [] selectedRows)
  {
    String lineSeparator = System.getProperty("line.separator");
    StringBuffer buff = new StringBuffer();
    for(ChampModel cm : lrm.getListeChamps())
    {
      // Every label, the last one included, is followed by the separator, and all values are
      // written as they are, without quoting.
      buff.append(cm.getLibelle()).append(fieldSeparator);
    }
    buff.append(lineSeparator);
    for (int row = 0; row < this.getRowCount(); row++) 
    {
      // binarySearch needs selectedRows sorted in ascending order; with {1, 3} and exportAll
      // false, only rows 1 and 3 are written.
      if(!exportAll && Arrays.binarySearch(selectedRows, row) < 0)
      {
        continue;
      }
      for(int col = 0; col < this.getColumnCount(); col++)
      {
        buff.append(getInnerValueAt(row, col)).append(fieldSeparator);
      }
      buff.append(lineSeparator);
    }
    return buff.toString();
  }

  public void dispose()
  {
    // After dispose, any call that reads the rows or the fields fails, because both references are
    // set to null.
    this.lrm = null;
    this.data.clear();
    this.data = null;
    if(datatypes != null)
    {
      for (int i = 0; i < datatypes.length; i++)
      {
        datatypes[i] = null;
      }
    }
  }
}
