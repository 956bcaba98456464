package fr.quanenix.finances.cp.outil.common;

import com.obvevan.db.client.CollectionClient;
import com.obvevan.db.client.ContentClient;
import com.obvevan.db.client.dbXMLClient;
import com.obvevan.db.client.xmlrpc.dbXMLClientImpl;
import com.obvevan.db.server.Server;
import com.obvevan.util.dbXMLException;

import fr.quanenix.finances.cp.outil.common.listeners.StartListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implémentation de l'interface dbXMLClient.
 * Permet de démarrer le serveur XEMELIOS si ce n'est pas déjà fait puis permet de {@link #connect} à la base.
 */
public class DematClientImpl implements dbXMLClient{

  private dbXMLClientImpl dbXmlClient=null;
  private StartListener startListener=null;
  final Map<String,Server> serverMap=new ConcurrentHashMap<String,Server>();
  Server server=null;
  volatile RuntimeException startFailure=null;

  private void startServer() throws Exception{
    dbXmlClient=new dbXMLClientImpl();
    try{
      dbXmlClient.connect();
    }catch(dbXMLException dbEx){
      if(dbEx.getMessage().startsWith("HTTP 401 (Authorization Required)")){
	throw new Exception("Xemelios est dèjà lancé");
      }
    }finally{
      dbXmlClient=null;
    }
    String configPath=System.getProperty("DematClientImpl.startServer.configPath");
    try{
      Thread thread=new Thread(){
	  public void run(){
	    try{
	      if(configPath!=null){
		serverMap.put("SERVER",new Server(configPath));
	      }else{
		serverMap.put("SERVER",new Server("config/system.xml"));
	      }
	    }catch(RuntimeException ex){
	      startFailure=ex;
	    }
	  }
	};
      thread.start();
      do{
	server = serverMap.get("SERVER");
	if(startFailure != null){
	  throw startFailure;
	}
	if(server == null){
	  startListener.pushProgress();
	  Thread.sleep(100);
	}
      } while (server == null || server.isRunning()==false);
    }catch (Exception e){
      e.printStackTrace(System.err);
      System.exit(1);
    }
  }

  /**
   * Permet le lancement du serveur Xemelios si nécessaire.
   */
  public DematClientImpl(StartListener sl) throws Exception{
    startListener=sl;
    String Sstart=System.getProperty("DematClientImpl.startServer");
    boolean Bstart=true;
    if(Sstart!=null && Sstart.length()>0){
      Bstart=(new Boolean(Sstart)).booleanValue();
    }
    if(Bstart){
      startServer();
    }
    dbXmlClient=new dbXMLClientImpl();
  }

  /**
   * Place une chaîne de caractère comme proriété de la sessionn
   * à la clé donnée.
   */
  public void setProperty(String name,String value){
    dbXmlClient.setProperty(name,value);
  }

  /** Renvoie la valeur de propriété de la clé spécifiée.
   */
  public String getProperty(String name){
    return dbXmlClient.getProperty(name);
  }

  /** Renvoie le contexte de la session utilisateur pour cette instance.*/
  public Map getProperties(){
    return dbXmlClient.getProperties();
  }

  /** Retourne la liste de toutes les propriétés de session utilisateur pour
   *  cette instance.
   */
  public String[] listProperties(){
    return dbXmlClient.listProperties();
  }

  /*** Méthodes de la classe ***/

  /** Etablit une connection au serveur à partir des propriétés
   *  assignées par {@link #setProperty}. */
  public void connect() throws dbXMLException{ dbXmlClient.connect(); }

  /** Met fin à la connection avec le serveur.
   */
  public void disconnect() throws dbXMLException{ dbXmlClient.disconnect(); }

  /** Renvoie la version du serveur.
   */
  public String getServerVersion() throws dbXMLException{
    return dbXmlClient.getServerVersion();
  }

  /** Demande d'arrêt du serveur
   * @param exitCode code de sortie du serveur;
   */
  public void shutdown(int exitCode) throws dbXMLException{
    dbXmlClient.shutdown(exitCode);
    if(server != null){
      server.shutDown(0);
    }
  }

  /**
   * Revoie la racine de la base accédée.
   */
  public CollectionClient getDatabase() throws dbXMLException{
    return dbXmlClient.getDatabase();
  }
  /**
   * Renvoie la collection associée à childPath .
   */
  public CollectionClient getCollection(String childPath)
    throws dbXMLException{
    return  dbXmlClient.getCollection(childPath);
  }

  /**
   * Récupère le contenu du document en tant que ContentClient .
   */
  public ContentClient getContent(String docPath) throws dbXMLException{
    return  dbXmlClient.getContent(docPath);
  }
}
