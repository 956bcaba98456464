/*
 * Wraps the XML database client behind business methods that read and delete per-document data
 * laid out as document collection, then etat, then collectivite, then data/bud-<budget> (with a
 * special subcollection) and ref, plus /key index documents in the document collection. connect
 * must run first: it builds the client that every other method reaches through getDatabase or
 * getCollection, and disconnect drops it again. Reads gather /key elements or special data into
 * sorted pairs. Deletes remove matching documents or whole subcollections per etat. The
 * config.data collection holds the salted password hash that ensureInitialisation writes and
 * checkUserPassword verifies.
 */
package fr.quanenix.finances.cp.outil.common;

import com.obvevan.db.client.CollectionClient;
import com.obvevan.db.client.ContentClient;
import com.obvevan.db.client.ResultSetClient;
import com.obvevan.db.client.dbXMLClient;
import com.obvevan.db.common.security.AccessManagerClient;
import com.obvevan.db.server.dbXML;
import com.obvevan.util.dbXMLException;
import com.obvevan.xml.dom.DOMHelper;

import fr.quanenix.finances.cp.outil.common.config.DeleteFilterModel;
import fr.quanenix.finances.cp.outil.common.config.DocumentModel;
import fr.quanenix.finances.cp.outil.common.config.EtatModel;
import fr.quanenix.finances.cp.outil.common.listeners.DbEventListener;
import fr.quanenix.finances.cp.outil.common.listeners.StartListener;
import fr.quanenix.finances.cp.utils.Pair;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Permet d'interagir avec la base de données par l'intermèdiaire d'objets métiers propres à l'application et
 * de récupérer les données de l'utilisateur.
 */
public class DatabaseWrapper{

  /**
   * Le type des collections créées.
   */
  public static final transient String DEFAULT_COLLECTION_TYPE="compressed";
  /**
   * Le nom de la collection "racine" contenant les divers paramètres de l'application.
   */
  public static final transient String COLL_CFG="config.data";
  /**
   * Raccourci pour le chemin d'accès à la base.
   */
  public static final transient String COLL_ROOT="/";

  private static Logger logger=Logger.getLogger(DatabaseWrapper.class);
  /**
   * Shared by all methods; null before connect and after disconnect, so any call outside that
   * window fails on it.
   */
  private DematClientImpl client=null;

  /**
   * Builds the client first, because its constructor may start the server, then sets session
   * properties, connects and fetches the root so a bad connection fails here before the listener
   * is told it is connected.
   */
  public void connect(DbEventListener evtListener,
		      StartListener sl) throws dbXMLException,Exception{
    client=new DematClientImpl(sl);
    // System properties override the session settings; user and pass fall back to fixed values
    // when absent, while host and port stay at the client's own defaults.
    String user=System.getProperty("DB.user");
    String pass=System.getProperty("DB.pass");
    String host=System.getProperty("DB.host");
    String port=System.getProperty("DB.port");
    if(user != null){
      client.setProperty("user",user);
    }else{
      client.setProperty("user","scott");
    }
    if(pass != null){
      client.setProperty("pass",pass);
    }else{
      client.setProperty("pass","tiger");
    }
    if(host != null){
      client.setProperty("host",host);
    }
    if(port != null){
      client.setProperty("port",port);
    }
    client.connect();
    client.getDatabase();
    evtListener.msg("Connecté");
  }

  public void disconnect(DbEventListener listener) throws dbXMLException{
    client.disconnect();
    listener.msg("Connection fermée");
    // Cleared after the close so later calls need a new connect.
    client=null;
  }

  /**
   * Runs /key over the document collection and adds every element result to the returned object;
   * non-element results are skipped.
   */
  public BudgetsCollectivites getBudgetsCollectivites(DocumentModel dm) throws dbXMLException{
    BudgetsCollectivites ret=new BudgetsCollectivites();
    CollectionClient root=client.getDatabase();
    CollectionClient tige=root.getCollection(dm.getId());
    ResultSetClient rs=tige.queryCollection("XPath","/key",null);
    while(rs.next()){
      // return keys from document which value is "the cdata"
      Node node=rs.getResult();
      if(node.getNodeType() == Node.ELEMENT_NODE){
	Element el=(Element)node;
	ret.add(el);
      }
    }
    rs.close(); // do a close
    return ret;
  }

  /**
   * Lists distinct collectivites from the /key documents, keeping the label of the first key seen
   * for each code.
   */
  public Vector<Pair> getCollectivites(DocumentModel dm) throws dbXMLException{
    Vector<Pair> vRet=new Vector<Pair>();
    TreeSet<Pair> ts=new TreeSet<Pair>();
    HashSet<String> codes=new HashSet<String>();
    CollectionClient root=client.getDatabase();
    CollectionClient tige=root.getCollection(dm.getId());
    ResultSetClient rs=tige.queryCollection("XPath","/key",null);
    while(rs.next()){
      // return keys from document which value is "the cdata"
      Node node=rs.getResult();
      if(node.getNodeType() == Node.ELEMENT_NODE){
	Element el=(Element)node;
	String key=el.getAttribute("CodeCollectivite");
	// The codes set dedups by code alone, since two keys with the same code but different labels
	// would make different Pairs.
	if(!codes.contains(key)){
	  String libelle=el.getAttribute("LibelleCollectivite");
	  ts.add(new Pair(key,libelle));
	  codes.add(key);
	}
      }
    }
    rs.close(); // do a close
    // Copies the TreeSet into a Vector so the result is ordered by Pair's natural order.
    Iterator<Pair> it=ts.iterator();
    while(it.hasNext()){
      Pair p=it.next();
      vRet.add(p);
    }
    return vRet;
  }

  public Vector<Pair> getCollectivites(EtatModel em) throws dbXMLException{
    return getCollectivites(em.getParent());
  }

  /**
   * Unlike the DocumentModel overload, keeps only budgets that have a data/bud-<code> collection
   * under this etat and the collectivite.
   */
  public Vector<Pair> getBudgets(EtatModel em,Pair collectivite) throws dbXMLException{
    DocumentModel dm=em.getParent();
    Vector<Pair> vRet=new Vector<Pair>();
    TreeSet<Pair> ts=new TreeSet<Pair>();
    CollectionClient root=client.getDatabase();
    CollectionClient tige=root.getCollection(dm.getId());
    // Collectivite key is inserted directly into the XPath predicate.
    ResultSetClient rs=tige.queryCollection("XPath","/key[@CodeCollectivite=\""+collectivite.key+"\"]",null);
    while(rs.next()){
      // return keys from document which value is "the cdata"
      Node node=rs.getResult();
      if(node.getNodeType() == Node.ELEMENT_NODE){
	Element el=(Element)node;
	String key=el.getAttribute("CodeBudget");
	try{
	  // Any failure while walking etat, collectivite, data, bud-<code> is swallowed by the catch
	  // below, so that budget is left out instead of aborting the list.
	  CollectionClient cc=tige.getCollection(em.getId());
	  if(cc != null){
	    cc=cc.getCollection(collectivite.key);
	    if(cc != null){
	      cc=cc.getCollection("data").getCollection("bud-"+key);
	      if(cc != null){
		String libelle=el.getAttribute("LibelleBudget");
		ts.add(new Pair(key,libelle));
	      }
	    }
	  }
	}catch(Throwable t){
	  // ignore
	}
      }
    }
    rs.close(); // do a close
    Iterator<Pair> it=ts.iterator();
    while(it.hasNext()){
      Pair p=it.next();
      vRet.add(p);
    }
    return vRet;
  }

  /**
   * Returns every budget recorded in /key for the collectivite, whether or not its data exists.
   */
  public Vector<Pair> getBudgets(DocumentModel dm,Pair collectivite) throws dbXMLException{
    Vector<Pair> vRet=new Vector<Pair>();
    TreeSet<Pair> ts=new TreeSet<Pair>();
    CollectionClient root=client.getDatabase();
    CollectionClient tige=root.getCollection(dm.getId());
    ResultSetClient rs=tige.queryCollection("XPath","/key[@CodeCollectivite=\""+collectivite.key+"\"]",null);
    while(rs.next()){
      // return keys from document which value is "the cdata"
      Node node=rs.getResult();
      if(node.getNodeType() == Node.ELEMENT_NODE){
	Element el=(Element)node;
	String key=el.getAttribute("CodeBudget");
	String libelle=el.getAttribute("LibelleBudget");
	ts.add(new Pair(key,libelle));
      }
    }
    rs.close(); // do a close
    Iterator<Pair> it=ts.iterator();
    while(it.hasNext()){
      Pair p=it.next();
      vRet.add(p);
    }
    return vRet;
  }

  /**
   * Only checks that the parent document's collection can be opened; any throwable from the lookup
   * yields false.
   */
  public boolean canSearch(EtatModel em){
    boolean bRet=false;
    String collName=em.getParent().getId();
    try{
      CollectionClient collref=client.getDatabase().getCollection(collName);
      bRet=true;
    }catch(Throwable t){
      // ignore ca veut dire qu'il n'y a pas d'enregistrement encore
    }
    return bRet;
  }

  /**
   * Returns two collections under document/etat/collectivite: index 0 is data/bud-<budget> and
   * index 1 is ref. A missing level throws rather than returning null.
   */
  public CollectionClient[] getSearchRootCollection(EtatModel em,String collectivite,String budget) throws dbXMLException{
    DocumentModel dm=em.getParent();
    CollectionClient []ret=new CollectionClient[2];
    ret[1]=client.getDatabase();
    ret[1]=ret[1].getCollection(dm.getId());
    ret[1]=ret[1].getCollection(em.getId());
    ret[1]=ret[1].getCollection(collectivite);
    // Branch 0 is taken before ret[1] is moved down to ref, since both share the collectivite
    // collection.
    ret[0]=ret[1].getCollection("data");
    ret[0]=ret[0].getCollection("bud-"+budget);
    ret[1]=ret[1].getCollection("ref");
    return ret;
  }

  /**
   * Runs one XPath over each etat's budget data collection and merges the text results into one
   * sorted, deduplicated list.
   */
  public Vector<String> searchDocumentForDelete(DocumentModel dm,String collectivite,String budget,String query) throws dbXMLException{
    // Braces in the stored query stand for XPath brackets, e.g. "/a{@b='x'}" becomes "/a[@b='x']".
    String lastQuery=query.replace('{','[').replace('}',']');
    logger.debug("searchForDelete: "+lastQuery);
    TreeSet<String> ts=new TreeSet<String>();
    for(EtatModel em:dm.getEtats()){
      CollectionClient[] cc=getSearchRootCollection(em,collectivite,budget);
      // Throws if any etat lacks this collectivite or budget, because getSearchRootCollection does
      // not skip missing levels.
      ResultSetClient rs=cc[0].queryCollection("XPath",lastQuery,new HashMap());
      while(rs.next()){
	ts.add(rs.getResultAsText());
      }
      rs.close();
    }
    Vector<String> ret=new Vector<String>();
    ret.addAll(ts);
    return ret;
  }

  /**
   * Drops every top-level collection except config.data, stylesheets and system, which also
   * removes the stored password hash only if it were elsewhere.
   */
  public void cleanUp() throws dbXMLException{
    CollectionClient root=client.getDatabase();
    String []collNames=root.listCollections();
    for(String s:collNames){
      // remove document
      if(!DatabaseWrapper.COLL_CFG.equals(s) &&
	 !"stylesheets".equals(s) &&
	 !"system".equals(s)){
	root.dropCollection(s);
      }
    }
  }

  /**
   * Refuses to drop a protected name by looking up where docId starts inside
   * "stylesheets|system|config.data".
   */
  public void dropDocumentCollection(String docId) throws dbXMLException{
    String sysCols="stylesheets"+"|"+
      "system"+"|"+
      DatabaseWrapper.COLL_CFG;
    // Start offsets are 0 for stylesheets, 12 for system and 19 for config.data; e.g. "system"
    // returns 12. Any docId found only at other offsets, or not found (-1), is dropped.
    int ret=sysCols.indexOf(docId);
    if(ret==0 || ret==12 || ret==19){
      // systemes -> interdiction de supprimer les collections systeme
      throw new dbXMLException("Interdiction de supprimer les collections systemes.");
    }
    CollectionClient root=client.getDatabase();
    root.dropCollection(docId);
  }

  /**
   * La notion de collectivite est séparée des budgets dans la base XML.
   * Elle est donc gérée à part.
   *
   * @param collectivite
   * @param docId
   *
   * @throws dbXMLException
   */
  public void dropCollectiviteOfDocument(String collectivite,String docId) throws dbXMLException{
    // Throws if the document collection does not exist; etats are taken from the collection
    // listing, not from the model.
    CollectionClient root=client.getDatabase();
    CollectionClient docCol=root.getCollection(docId);
    // 0. delete etat's collectivite
    String []etats=docCol.listCollections();
    // Drops the collectivite subcollection under each etat before deleting its /key documents
    // below.
    for(String etat:etats){
      CollectionClient etatCol=docCol.getCollection(etat);
      etatCol.dropCollection(collectivite);
    }
    // 1. delete collectivite document
    ResultSetClient rs=docCol.queryCollection("XPath","/key[@CodeCollectivite=\""+collectivite+"\"]",new HashMap());
    // A key that cannot be removed is skipped so the other keys still go.
    while(rs.next()){
      try{
	docCol.remove(rs.getResultKey());
      }catch(Throwable t){
	// ignore
      }
    }
    rs.close();
  }

  /**
   * Deletes one budget's data filtered on the first delete filter's value, then the matching
   * special keys; the model must have at least one delete filter.
   */
  public void dropBudgetOfCollectiviteOfDocument(String perso1,String budget,String collectivite,DocumentModel doc) throws dbXMLException{
    DeleteFilterModel dfm=doc.getDeleteFilters().get(0);
    // The XPath becomes /<balise>/@schemaLocation followed by the filter, with braces turned to
    // brackets and ##value## replaced by perso1.
    String filter="/"+doc.getBalise()+"/@schemaLocation"+dfm.getFilter().replace('{','[').replace('}',']').
      replaceAll("##value##",perso1);
    dropBudgetOfCollectiviteOfDocumentWithXPath(filter,budget,collectivite,doc.getId());
    // purge des cles speciales du budget
    purgeSpecialKeys("/data[@sp"+dfm.getSpecialKeySource()+"-code=\""+perso1+"\"]",budget,collectivite,doc);
  }

  /**
   * Two-level variant: appends the first filter with perso1 and the second with perso2, so the
   * document model needs at least two delete filters.
   */
  public void dropBudgetOfCollectiviteOfDocument(String perso2,String perso1,String budget,String collectivite,DocumentModel doc) throws dbXMLException{
    StringBuffer sb=new StringBuffer();
    sb.append("/").append(doc.getBalise()).append("/@schemaLocation");
    // 1
    DeleteFilterModel dfm1=doc.getDeleteFilters().get(0);
    sb.append(dfm1.getFilter().replace('{','[').replace('}',']').
	      replaceAll("##value##",perso1));
    // 2
    DeleteFilterModel dfm2=doc.getDeleteFilters().get(1);
    sb.append(dfm2.getFilter().replace('{','[').replace('}',']').
	      replaceAll("##value##",perso2));
    // Matching special keys must carry both sp<source>-code attributes, one per filter.
    dropBudgetOfCollectiviteOfDocumentWithXPath(sb.toString(),budget,collectivite,doc.getId());
    // purge des cles speciales du budget
    purgeSpecialKeys("/data[@sp"+dfm1.getSpecialKeySource()+"-code=\""+perso1+"\"][@sp"+dfm2.getSpecialKeySource()+"-code=\""+perso2+"\"]",budget,collectivite,doc);
  }

  /**
   * Applies the XPath to the bud-<budget> collection of every etat listed under the document; a
   * missing collectivite or budget in any etat raises the dbXMLException.
   */
  public void dropBudgetOfCollectiviteOfDocumentWithXPath(String deleteFilter,String budget,String collectivite,String docId) throws dbXMLException{
    CollectionClient root=client.getDatabase();
    CollectionClient docCol=root.getCollection(docId);
    // 0. for all etat collection
    String []etats=docCol.listCollections();
    for(String etat:etats){
      CollectionClient etatCol=docCol.getCollection(etat);
      // 1. find the collection of collectivite
      CollectionClient collectiviteCol=etatCol.getCollection(collectivite);
      // 2. get the data collection
      CollectionClient dataCol=collectiviteCol.getCollection("data");
      // 3. get the budget collection
      CollectionClient budCol=dataCol.getCollection("bud-"+budget);
      // 4. failte le queries
      ResultSetClient rs=budCol.queryCollection("XPath",deleteFilter,new HashMap());
      // Keys are gathered first and removed only after the result set is closed.
      TreeSet<String> docKeys=new TreeSet<String>();
      while(rs.next()){
	docKeys.add(rs.getResultKey());
      }
      rs.close();
      // remove all matching
      for(String key:docKeys){
	budCol.remove(key);
      }
    }
  }

  /**
   * Drops the whole bud-<budget> collection under each etat's collectivite, then removes the /key
   * documents that match both codes.
   */
  public void dropBudgetOfCollectiviteOfDocument(String budget,String collectivite,String docId) throws dbXMLException{
    CollectionClient root=client.getDatabase();
    CollectionClient docCol=root.getCollection(docId);
    // 0. delete etat's collectivite's budget
    String []etats=docCol.listCollections();
    for(String etat:etats){
      CollectionClient etatCol=docCol.getCollection(etat);
      // 1. find the collection of collectivite
      CollectionClient collectiviteCol=etatCol.getCollection(collectivite);
      // 2. get the data collection
      CollectionClient dataCol=collectiviteCol.getCollection("data");
      // 3. drop the budget collection
      dataCol.dropCollection("bud-"+budget);
    }
    // 1. delete the collectivite/budget key documents
    ResultSetClient rs=docCol.queryCollection("XPath","/key[@CodeCollectivite=\""+collectivite+"\"][@CodeBudget=\""+budget+"\"]",new HashMap());
    while(rs.next()){
      try{
	docCol.remove(rs.getResultKey());
      }catch(Throwable t){
	// ignore
      }
    }
    rs.close();
  }

  /**
   * Removes documents matching xpath from each model etat's collectivite/data/bud-<budget>/special
   * collection; a level returning null skips that etat.
   */
  protected void purgeSpecialKeys(String xpath,String budget,String collectivite,DocumentModel doc) throws dbXMLException{
    CollectionClient root=client.getDatabase();
    CollectionClient docCol=root.getCollection(doc.getId());
    for(EtatModel em:doc.getEtats()){
      CollectionClient cc1=docCol.getCollection(em.getId());
      if(cc1!=null){
	CollectionClient cc2=cc1.getCollection(collectivite);
	if(cc2!=null){
	  CollectionClient cc3=cc2.getCollection("data").getCollection("bud-"+budget);
	  if(cc3!=null){
	    CollectionClient cc4=cc3.getCollection("special");
	    if(cc4!=null){
	      // Keys are collected into a set and removed once the result set is closed.
	      ResultSetClient rs=cc4.queryCollection("XPath",xpath,new HashMap());
	      TreeSet<String> ts=new TreeSet<String>();
	      while(rs.next()){
		ts.add(rs.getResultKey());
	      }
	      rs.close();
	      for(String s:ts){
		cc4.remove(s);
	      }
	    }
	  }
	}
      }
    }
  }

  /**
   * Exposes the shared client; null when not connected.
   */
  public dbXMLClient getClient(){
    return client;
  }

  /**
   * Récupère le mot de passe stocké dans la collection config.data.
   *
   * @return le mot de passe ou null si non présent.
   */
  public String getUserPassword(){
    // Reads the pwd attribute of document "1" in config.data; a missing attribute gives an empty
    // string, not null.
    try{
      CollectionClient coll=client.getCollection(DatabaseWrapper.COLL_CFG);
      ContentClient content=coll.getContent("1");
      Document doc=content.getDocument();
      Element el=doc.getDocumentElement();
      return el.getAttribute("pwd");
    }catch(dbXMLException dbEx){
      logger.error("getUserPassword",dbEx);
      return null;
    }
  }

  /**
   * Vérifie le mot de passe saisi contre l'empreinte stockée dans la collection config.data ; une
   * base initialisée avant les empreintes y garde le mot de passe en clair.
   */
  public boolean checkUserPassword(String pwd){
    // Null means the config could not be read, and that always fails the check.
    String stored=getUserPassword();
    if(stored==null){
      return false;
    }
    // A stored value not shaped as 32 hex salt chars, a colon and 64 hex hash chars is compared as
    // plain text.
    if(!stored.matches("[0-9a-f]{32}:[0-9a-f]{64}")){
      return stored.equals(pwd);
    }
    // The first 32 hex chars decode to the 16-byte salt; rehashing pwd with it must reproduce the
    // whole "salt:hash" string.
    return stored.equals(hashPassword(pwd,HexFormat.of().parseHex(stored.substring(0,32))));
  }

  /**
   * @return "sel:empreinte" en hexadécimal, l'empreinte PBKDF2 du mot de passe avec ce sel.
   */
  static String hashPassword(String pwd,byte[] salt){
    // With 65536 iterations and a 256-bit key the hash is 32 bytes, so a 16-byte salt gives 32 + 1
    // + 64 = 97 characters, matching the pattern in checkUserPassword.
    try{
      byte[] hash=SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").
	generateSecret(new PBEKeySpec(pwd.toCharArray(),salt,65536,256)).getEncoded();
      return HexFormat.of().formatHex(salt)+":"+HexFormat.of().formatHex(hash);
    }catch(GeneralSecurityException ex){
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Pour l'initialisation de la base de données. vérifie la présence de la collection /config.data et si ce n'est pas
   * le cas l'initialise. Pour l'initialiser demande le mot de passe de l'utilisateur.
   *
   * @param sp l'écouteur qui va fournir la chaîne de caractère.
   *
   * @throws ToolException
   */
  public boolean ensureInitialisation(StringProvider sp) throws ToolException{
    // Returns true when config.data already exists or was created; a refused password throws
    // instead of returning false.
    boolean ret=true;
    try{
      // A thrown dbXMLException is taken to mean the collection is missing and triggers creation.
      client.getCollection(DatabaseWrapper.COLL_CFG);
    }catch(dbXMLException dbEx1){
      try{
	// non initialisé. on demande le mot de passe
	CollectionClient root=client.getDatabase();
	CollectionClient config=createCollection(root,DatabaseWrapper.COLL_CFG);
	// request the password
	String newPwd=sp.getString(1);
	// Null from the provider means no password was given, so the empty config is dropped before
	// throwing code 1, which escapes the dbXMLException catch.
	if(newPwd==null){
	  ret=false;
	  root.dropCollection(DatabaseWrapper.COLL_CFG);
	  throw new ToolException(1);
	}else{
	  Document doc=DOMHelper.newDocument();
	  Element el=doc.createElement("user-info");
	  // A new random 16-byte salt per initialisation, stored in front of the hash.
	  byte[] salt=new byte[16];
	  new SecureRandom().nextBytes(salt);
	  el.setAttribute("pwd",hashPassword(newPwd,salt));
	  doc.appendChild(el);
	  // Stored under key "1", which getUserPassword reads back.
	  config.setDocument("1",doc);
	}
      }catch(dbXMLException dbEx2){
	logger.error("ensureInit: creating "+DatabaseWrapper.COLL_CFG,dbEx2);
	// pas de configuration à moitié créée : le prochain lancement redemandera le mot de passe
	try{
	  // Drops any half-created config.data so the next start asks for the password again.
	  client.getDatabase().dropCollection(DatabaseWrapper.COLL_CFG);
	}catch(dbXMLException dbEx3){
	  // elle n'a pas été créée
	}
	// Wraps the failure with code 2, distinct from code 1 for a refused password.
	throw new ToolException("Initialisation de la base impossible : "+dbEx2.getMessage(),dbEx2,2);
      }
    }
    return ret;
  }

  /**
   * Collects the distinct code/label pairs of the first delete filter from every etat's special
   * collection for this collectivite and budget.
   */
  public Vector<Pair> getSpecialKey1(DocumentModel dm,
				     String collectivite,
				     String budget)throws dbXMLException{
    // No delete filter means no special key, so an empty list is returned.
    if(dm.getDeleteFilters().size()==0){
      return new Vector<Pair>();
    }
    DeleteFilterModel dfm=dm.getDeleteFilters().get(0);
    // The filter model supplies the target collection, so its type decides ordering and duplicate
    // handling of the result.
    Collection<Pair> ret=dfm.getNewRecipient();
    try{
      CollectionClient cc=client.getDatabase().getCollection(dm.getId());
      logger.debug(cc.getCanonicalName());
      for(EtatModel em:dm.getEtats()){
	CollectionClient cc2=null;
	// Each level is looked up inside its own try so a missing etat, collectivite, budget or
	// special collection just skips that branch.
	try{
	  cc2=cc.getCollection(em.getId());
	}catch(Throwable t){
	}
	if(cc2!=null){
	  // 1
	  {
	    CollectionClient cc3=null;
	    try{
	      cc3=cc2.getCollection(collectivite);
	    }catch(Throwable t){
	    }
	    // 2
	    if(cc3!=null){
	      // 3
	      {
		CollectionClient cc4=null;
		try{
		  cc4=cc3.getCollection("data").getCollection("bud-"+budget);
		}catch(Throwable t){
		}
		// 4
		if(cc4!=null){
		  // 5
		  {
		    CollectionClient cc5=null;
		    try{
		      cc5=cc4.getCollection("special");
		    }catch(Throwable t){
		    }
		    // 6
		    if(cc5!=null){
		      ResultSetClient rs=cc5.queryCollection("XPath","//data",new HashMap());
		      while(rs.next()){
			Node node=rs.getResult();
			Element el=(Element)node;
			// 7
			String code=el.getAttribute("sp"+dfm.getSpecialKeySource()+"-code");
			String libelle=el.getAttribute("sp"+dfm.getSpecialKeySource()+"-desc");
			// Attributes are named from the filter's source, e.g. source "1" reads sp1-code and
			// sp1-desc.
			Pair p=new Pair(code,libelle);
			// The contains check keeps one pair per code and label across all etats.
			if(!ret.contains(p)){
			  ret.add(p);
			}
		      }
		    }
		  }
		}
	      }
	    }
	  }
	}
      }
    }catch(dbXMLException ex){
      throw ex;
    }finally{
    }
    // The collected pairs are copied into a new Vector before returning.
    return new Vector<Pair>(ret);
  }

  /**
   * Like getSpecialKey1 but for the second filter, limited to data whose first-level code equals
   * value1.
   */
  public Vector<Pair> getSpecialKey2(DocumentModel dm,
				     String collectivite,
				     String budget,
				     String value1)throws dbXMLException{
    // Fewer than two filters means there is no second level, so an empty list is returned.
    if(dm.getDeleteFilters().size()<2){
      return new Vector<Pair>();
    }
    DeleteFilterModel dfm=dm.getDeleteFilters().get(1);
    DeleteFilterModel dfmParent=dm.getDeleteFilters().get(0);
    Collection<Pair> ret=dfm.getNewRecipient();
    try{
      CollectionClient cc=client.getDatabase().getCollection(dm.getId());
      for(EtatModel em:dm.getEtats()){
	CollectionClient cc2=null;
	try{
	  cc2=cc.getCollection(em.getId());
	}catch(Throwable t){
	}
	if(cc2!=null){
	  // 1
	  {
	    CollectionClient cc3=null;
	    try{
	      cc3=cc2.getCollection(collectivite);
	    }catch(Throwable t){
	    }
	    // 2
	    if(cc3!=null){
	      // 3
	      {
		CollectionClient cc4=null;
		try{
		  cc4=cc3.getCollection("data").getCollection("bud-"+budget);
		}catch(Throwable t){
		}
		// 4
		if(cc4!=null){
		  // 5
		  {
		    CollectionClient cc5=null;
		    try{
		      cc5=cc4.getCollection("special");
		    }catch(Throwable t){
		    }
		    // 6
		    if(cc5!=null){
		      // The predicate uses the parent filter's attribute, e.g. //data[@sp1-code="A"], and
		      // the codes read are from the second filter.
		      ResultSetClient rs=cc5.queryCollection("XPath","//data[@sp"+dfmParent.getSpecialKeySource()+"-code=\""+value1+"\"]",new HashMap());
		      while(rs.next()){
			Node node=rs.getResult();
			Element el=(Element)node;
			// 7
			String code=el.getAttribute("sp"+dfm.getSpecialKeySource()+"-code");
			String libelle=el.getAttribute("sp"+dfm.getSpecialKeySource()+"-desc");
			Pair p=new Pair(code,libelle);
			if(!ret.contains(p)){
			  ret.add(p);
			}
		      }
		    }
		  }
		}
	      }
	    }
	  }
	}
      }
    }catch(dbXMLException ex){
      throw ex;
    }finally{
    }
    return new Vector<Pair>(ret);
  }

  /**
   * Creates a child collection from a DOM description (compressed type, default filer, empty
   * indexes, triggers and extensions) and then grants rights on its full path.
   */
  protected CollectionClient createCollection(CollectionClient parent,String name) throws dbXMLException{
    CollectionClient ret=null;
    Document doc=DOMHelper.newDocument();
    Element root=doc.createElement("collection");
    root.setAttribute("name",name);
    root.setAttribute("type",DatabaseWrapper.DEFAULT_COLLECTION_TYPE);
    doc.appendChild(root);
    Element filer=doc.createElement("filer");
    filer.setAttribute("class",dbXML.DEFAULT_FILER);
    root.appendChild(filer);
    root.appendChild(doc.createElement("indexes"));
    root.appendChild(doc.createElement("triggers"));
    root.appendChild(doc.createElement("extensions"));
    // Creation must come first, since the grant below needs the new collection's parent chain.
    ret=parent.createCollection(name,doc);
    // apply automatically grant all rights to this collection
    AccessManagerClient amc=new AccessManagerClient(client);
    // Walks up the parents, prepending each name, until getParentCollection returns the same
    // collection or throws, which leaves cli unchanged and ends the loop.
    CollectionClient cli=ret,previous;
    String path="";
    do{
      path=cli.getName()+"/"+path;
      previous=cli;
      try{
	cli=cli.getParentCollection();
      }catch(Throwable t){
	//ignore
      }
    }while(cli!=previous);
    // E.g. a chain db, doc, etat gives "db/doc/etat/", trimmed to "db/doc/etat" and then
    // "/doc/etat".
    if(path.endsWith("/")){
      path=path.substring(0,path.length()-1);
    }
    if(path.startsWith("db")){
      path=path.substring(2);
    }
    logger.debug("grant to path="+path);
    // Grants level 15 on that path to "admin".
    amc.grant(path,"admin",15);
    return ret;
  }
}
