/*
 * Wraps the print service calls for one session. It also keeps a tree of print job models built
 * from search results. Each call that returns raw service XML resets m_Attributes to null.
 * generateView builds a search filter, limited to this user's jobs unless the username is null or
 * one fixed profile name, and stores the XML through setRawXML. addPrintJob looks up one job and
 * adds its node as a child. Jobs are indexed by their scottaprinttfnname attribute.
 */
package com.lorranix.tta.webservices.client.views;

import com.lorranix.tta.webservices.parser.IResponse;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;

public class PrintJobsView extends TreeView {
  
  private static final long serialVersionUID = 4217585481253095180L;
  /**
   * Copy of the attribute list from the last generateView query, or null; queryChanged compares
   * new requests with it.
   */
  private String[] m_Attributes; //!Refresh Attributes
  private String m_Username; //!User Name

  /**
   * The value comes back as the clientprintqueue attribute two levels under the response root.
   */
  private static final String[] DES_ATTRS = {"applicationattributes:clientprintqueue"}; //!Desired Attributes
  

  protected PrintJobsView(String sessionCookie, String viewName, String username) {
    super( sessionCookie, viewName );
    m_Username = username;
  }

  protected void parsingDone(IResponse root) {
  }


  public String cancelAllJobs() throws RemoteException {
    // m_Locator and m_SessionId are inherited state; the service returns XML text that is passed
    // back unparsed.
    String xml = m_Locator.getPrint().cancelAllJobs(  m_SessionId );

    m_Attributes = null;
    return xml;
  }


  public String cancelJobs(String[] printNames) throws RemoteException {
    String xml = m_Locator.getPrint().cancelJobs(  m_SessionId, printNames );

    m_Attributes = null;
    return xml;
  }


  public int countJobs() throws RemoteException {
    int count = 0;

    // Only the first value of the total attribute is used; a null root gives 0.
    IResponse root = parseXML(  m_Locator.getPrint().countJobs( m_SessionId ));

    if (root != null)
      count = Integer.parseInt(root.getAttribute( "total" )[0]);

    return count;
  }


  public String lookupJobs(String[] printNames , String[] attributes) throws RemoteException {
    String xml = m_Locator.getPrint().lookupJobs( m_SessionId, printNames, attributes );

    m_Attributes = null;
    return xml;
  }


  public String printAllJobs() throws RemoteException {
    String xml = m_Locator.getPrint().printAllJobs( m_SessionId );

    m_Attributes = null;
    return xml;
  }


  public String printJobs(String[] printNames) throws RemoteException {
    String xml = m_Locator.getPrint().printJobs(  m_SessionId, printNames );

    m_Attributes = null;
    return xml;
  }


  public String search( String filter, String[] attributes) throws RemoteException {
    String xml = m_Locator.getPrint().search(  m_SessionId,  filter, attributes );

    m_Attributes = null;
    return xml;
  }

  public String getPrintQueueStatus() throws RemoteException {
    IResponse root = parseXML(m_Locator.getWebtopSession().lookupSession( m_SessionId,
                                                                          DES_ATTRS ));
    if (root != null) {
      // Descends to the first child of the first child, where the session attributes sit.
      root = getFirstChild(root);
      root = getFirstChild(root);

      String status = root.getAttribute("clientprintqueue")[0];

      return status;
    }

    return null;
  }
  
  public void addPrintJob(String printName, 
                          String[] attributes ) throws RemoteException 
  {
    // lookupJobs takes an array, so the single name is wrapped.
    String[] printNames = new String[] { printName };
    IResponse root = parseXML(m_Locator.getPrint().lookupJobs( m_SessionId, 
                                                               printNames, 
                                                               attributes ));

    if (root != null) {
      // Only the first child of the response is added; any further entries in the reply are
      // ignored.
      root = getFirstChild(root);
      
      if ( root != null ) {
        addChildObject( root );
      }
    }
  }
  
  public int getPrintJobCount() {
    return getObjectCount();
  }

  public IResponse getPrintJob(String printJob ) {
    return getIndexedModel( printJob );
  }

  public Enumeration getPrintJobEnumeration() {
    return getPreOrderEnumeration();
  }

  public ArrayList<WSObject> getPrintJobs() {
      // Builds the list in pre-order, the same order getPrintJobEnumeration yields.
      return makeList( getPreOrderEnumeration() );
  }

  /**
   * Event names reported by the print service; processEvent below ignores all of them.
   */
  public static final String EVENT_PRINT_JOB      = "print";
  public static final String EVENT_RESTART_QUEUE  = "restart";
  public static final String EVENT_PAUSE_QUEUE    = "pause";
  public static final String EVENT_ADD_JOB        = "added";
  public static final String EVENT_CANCEL_JOB     = "cancel";
  public static final String EVENT_CANCEL_ALL_JOBS= "cancelall";
  public static final String EVENT_REMOVE_JOB     = "removed";

  //! Generate XML from query results.
  /*!
    Query Ensemble for print job data and update the model
    if the requested attributes have changed or if forced.

    @param the list of desired attributes
    @param force query to be performed and model updated
  */
  public void generateView( String[] attributes,
                            boolean forceUpdate ) throws RemoteException {
    // A forced update skips the comparison with the remembered attributes.
    boolean queryChanged = forceUpdate;

    if (!queryChanged) {
      queryChanged = queryChanged(attributes,
                                  m_Attributes);
    }

    if (queryChanged) {
      m_Attributes = null;
      if (attributes != null) {
        // Copied so later changes to the caller's array do not alter the remembered list.
        m_Attributes = new String[attributes.length];
        System.arraycopy(attributes, 0, m_Attributes, 0, attributes.length);
      }

      // Matches every entry; used when no per-user restriction applies.
      String filter = "(objectclass=*)";

      // The comparison ignores case; for a null username or that profile name, the query returns
      // all jobs.
      if ((m_Username != null) && !m_Username.equalsIgnoreCase(".../_ens/o=Lorranix System Objects/cn=UNIX User Profile")) {
        StringBuilder filterBuf = new StringBuilder();
        filterBuf.append("(");
        filterBuf.append("scottaprintusername");
        filterBuf.append("=");
        // The username is passed through RFC2254Escaper.escape before it is placed in the
        // parentheses. A name that needs no escaping, such as jdoe, yields
        // (scottaprintusername=jdoe).
        filterBuf.append(RFC2254Escaper.escape(m_Username));
        filterBuf.append(")");

        filter = filterBuf.toString();
      }

      String printJobXml = search(filter, m_Attributes);

      // The raw XML is handed to the inherited model; any parsing happens there.
      setRawXML(printJobXml);
    }
  }
  
  //! Process Print View events
  /*!
    Process events received from Ensemble Print Service - do nothing in
    default case.

    @param the session
    @param the name of the affected job
    @param the event name eg: 'added'
    @return true if a re-query is needed to update the view
  */
  public boolean processEvent(String ssSession,
                              String jobName,
                              String eventName) throws RemoteException {
    // Always false, so no event triggers a re-query of this view.
    return false;
  }	
  
  protected String getIndexName(IResponse model) {
    // Index key for a job model: the first scottaprinttfnname value.
    return model.getAttribute( "scottaprinttfnname" )[0];
  }
}
