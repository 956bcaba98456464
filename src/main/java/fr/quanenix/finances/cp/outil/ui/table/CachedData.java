/*
 * Stores string values in two levels, first by document name and then by path, and creates the
 * inner table on the first value set for a document.
 */
package fr.quanenix.finances.cp.outil.ui.table;

import java.util.Hashtable;

public class CachedData
{
  private Hashtable<String, Hashtable<String, String>> data = 
    new Hashtable<String, Hashtable<String, String>>();
  
  public void setCachedData(String documentName, String path, String value)
  {
    Hashtable<String, String> docEntry = data.get(documentName);
    if(docEntry == null)
    {
      docEntry = new Hashtable<String, String>();
      data.put(documentName, docEntry);
    }
    docEntry.put(path, value);
  }
  
  public String getCachedData(String documentName, String path)
  {
    Hashtable<String, String> docEntry = data.get(documentName);
    if(docEntry == null)
    {
      // An unknown document gives null, the same result as an unknown path.
      return null;
    }
    return docEntry.get(path);
  }
}
