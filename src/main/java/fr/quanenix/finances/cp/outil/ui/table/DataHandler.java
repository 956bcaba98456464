package fr.quanenix.finances.cp.outil.ui.table;

import com.obvevan.db.client.CollectionClient;
import com.obvevan.util.dbXMLException;

import fr.quanenix.finances.cp.outil.common.config.ChampModel;
import fr.quanenix.finances.cp.outil.common.config.ListeResultatModel;
import fr.quanenix.finances.cp.utils.xml.dompath.InvalidPathExpressionException;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Une ligne du résultat d'une recherche : l'élément trouvé, le document qui le contient (par sa
 * clé) et les valeurs de ses colonnes, lues une fois puis gardées.
 */
public class DataHandler implements Comparable<DataHandler>
{
  /** Temps (ms) passé à lire les valeurs dans l'élément trouvé. */
  public static long timeCountLocal = 0;
  /** Temps (ms) passé à lire les valeurs ailleurs dans son document (chemins commençant par "/"). */
  public static long timeCountExtern = 0;

  // Numéro d'arrivée : départage deux lignes de même valeur, qui gardent alors l'ordre de la requête.
  private static long counter = 0;

  private ListeResultatModel lrm;
  private Element element;
  private CollectionClient collection;
  private String key;
  private CachedData cache;
  private String[] innerData;
  private long rank;
  private int orderByColumn = 0;
  private int sortOrder = -1;

  public DataHandler(ListeResultatModel lrm, Element element,
      CollectionClient collection, String key, CachedData cache)
  {
    this.lrm = lrm;
    this.element = element;
    this.collection = collection;
    this.key = key;
    this.cache = cache;
    this.innerData = new String[lrm.getListeChamps().size()];
    synchronized (DataHandler.class)
    {
      rank = counter++;
    }
  }

  /**
   * @return la valeur brute (texte) de la colonne, "" si le chemin ne désigne rien.
   */
  public String getInnerDataAt(int col)
  {
    if (innerData[col] == null)
    {
      ChampModel cm = lrm.getListeChamps().elementAt(col);
      String path = cm.getPath().getPath();
      long start = System.currentTimeMillis();
      try
      {
        if (path.startsWith("/"))
        {
          // Valeur lue hors de l'élément : la même pour tout le document, donc mise en cache.
          innerData[col] = cache.getCachedData(key, path);
          if (innerData[col] == null)
          {
            innerData[col] = cm.getPath().getDomPath().getValue(element, true);
            cache.setCachedData(key, path, innerData[col]);
          }
          timeCountExtern += System.currentTimeMillis() - start;
        }
        else
        {
          innerData[col] = cm.getPath().getDomPath().getValue(element, true);
          timeCountLocal += System.currentTimeMillis() - start;
        }
      }
      catch (InvalidPathExpressionException ipeEx)
      {
        throw new IllegalArgumentException(ipeEx.getMessage(), ipeEx);
      }
    }
    return innerData[col];
  }

  /**
   * @return la valeur de la colonne dans le type de sa définition (Double pour "numeric", String
   *         sinon).
   * @throws ParseException si le texte ne correspond pas au type de la colonne.
   */
  public Object getValueAtColumn(int col) throws ParseException
  {
    String raw = getInnerDataAt(col);
    ChampModel cm = lrm.getListeChamps().elementAt(col);
    if (cm.getDataClass() == Double.class)
    {
      try
      {
        return Double.valueOf(raw.trim());
      }
      catch (NumberFormatException nfEx)
      {
        throw new ParseException("Valeur non numérique: " + raw, 0);
      }
    }
    return raw;
  }

  public int getOrderByColumn()
  {
    return orderByColumn;
  }

  /** @return -1 pour un tri croissant, 1 pour un tri décroissant. */
  public int getSortOrder()
  {
    return sortOrder;
  }

  public void setOrderByColumn(int col, int order)
  {
    orderByColumn = col;
    sortOrder = order;
  }

  /**
   * Compare sur la colonne de tri ; une valeur qui ne correspond pas au type de la colonne passe
   * avant les autres. Deux lignes différentes ne sont jamais égales : sinon le TreeSet n'en
   * garderait qu'une.
   */
  public int compareTo(DataHandler other)
  {
    if (other == this)
      return 0;
    Object v1 = valueOrNull(orderByColumn);
    Object v2 = other.valueOrNull(orderByColumn);
    int ret;
    if (v1 == null || v2 == null)
    {
      ret = (v1 == null ? 0 : 1) - (v2 == null ? 0 : 1);
    }
    else
    {
      ret = ((Comparable) v1).compareTo(v2);
    }
    if (sortOrder > 0)
      ret = -ret;
    if (ret == 0)
      ret = rank < other.rank ? -1 : 1;
    return ret;
  }

  private Object valueOrNull(int col)
  {
    try
    {
      return getValueAtColumn(col);
    }
    catch (ParseException pEx)
    {
      return null;
    }
  }

  public Element getElement()
  {
    return element;
  }

  /**
   * @return le document complet qui contient l'élément, relu par sa clé.
   */
  public Document getDocument() throws dbXMLException
  {
    return collection.getDocument(key);
  }
}
