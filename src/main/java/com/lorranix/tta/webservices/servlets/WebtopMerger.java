package com.lorranix.tta.webservices.servlets;

import com.jalnotor.tta.common.soap.SOAPCallException;
import com.jalnotor.tta.server.soapcommands.XMLReply;
import com.lorranix.tta.webservices.client.views.CombinedView;
import com.lorranix.tta.webservices.client.views.WebtopGroupContainer;
import com.lorranix.tta.webservices.parser.IResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that merges a webtop, group preferences and sessions posted as request parameters into
 * one XML reply.
 */
public class WebtopMerger extends HttpServlet {
    public static final String WEBTOP = "webtop";
    public static final String GROUPS = "groups";
    public static final String SESSIONS = "sessions";
    
    public WebtopMerger() {
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) { 
	// GET and POST are handled identically, so parameters may arrive in the query string or the
	// body.
	doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) {
	try {
	    String webtop = request.getParameter(WEBTOP);
	    String groups = request.getParameter(GROUPS);
	    String sessions = request.getParameter(SESSIONS);

	    // A null view makes mergeData build a fresh CombinedView for this request.
	    String result = mergeData(webtop, groups, sessions, null);
	    writeResponse(response, result);
	}
	catch (IOException e) {
	    System.out.println("IOException "+e);
	    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}
    }

    /** The following method merges a webtop, group preferences and
     *  ai sessions into a string xml. 
     */
   public static String mergeData(String webtop, String groups, String sessions, CombinedView v) throws RemoteException {
       try {
	   // Callers may pass their own view; otherwise a new CombinedView is made per call.
	   if (v == null) {
	       v = new CombinedView();
	   }
	   // Group preferences must be loaded before getCombinedView, which takes the container as
	   // input.
	   WebtopGroupContainer wtgc = new WebtopGroupContainer("");
	   wtgc.loadPreferences(groups);
	   Enumeration e = v.getCombinedView(webtop, sessions, wtgc);

	   XMLReply rc = new XMLReply();
	   rc.startResponse();
	   // currentGroup is the group whose items are being written; openGroups counts the
	   // webtopgroup start tags written and not yet closed; hideItems is set while a hidden
	   // group's items are being skipped.
	   String currentGroup = null;
	   int openGroups = 0;
	   boolean hideItems = false;
	   while(e.hasMoreElements()) {
	       IResponse item = (IResponse) e.nextElement();
	       // Only the first value of each attribute is used; a null groupname marks an ordinary
	       // item rather than a group.
	       String groupname = item.getAttribute("groupname")[0];
	       boolean isEmulatorSession = v.isEmulatorSession(item);

	       // close the current group once an item belongs to a different parent group
	       if (currentGroup != null && !isEmulatorSession) {
		   IResponse parentItem = item.getParent();
		   if (parentItem != null) {
		       String parent= parentItem.getAttribute("groupname")[0];

		       // A parent without a groupname is the top level: every open group is closed.
		       if (parent == null) {
			   for (; openGroups > 0; openGroups--) {
			       rc.endElement("webtopgroup");
			   }
			   currentGroup = null;
			   hideItems = false;
		       }
		       else {
			   if (!parent.equals(currentGroup)) {
			       // current group has been closed by adding all the group items
			       if (openGroups > 0) {
				   rc.endElement("webtopgroup");
				   openGroups--;
			       }
			       currentGroup = parent;
			       hideItems = false;
			   }
		       }
		   }
	       }


	       if (groupname != null) {
		   // currentGroup is set even for hidden or "Ungrouped Content" groups, which write no
		   // start tag and so add nothing to openGroups.
		   currentGroup = groupname;

		   String hidden = item.getAttribute("hidden")[0];
		   if (hidden != null && hidden.equals("true")) {
		       hideItems = true;
		       continue; // dont print the group if it is hidden
		   }

		   // Items of this group are still written, at the top level, because hideItems stays
		   // false.
		   if (groupname.equals("Ungrouped Content")) {
		       // we don't print the ungrouped group because we will display individual items in the top level of the tree
		       continue;
		   }

		   rc.startElement("webtopgroup");
		   openGroups++;
		   rc.attribute("groupname", groupname);
		   addOpenAttribute(rc, item);
		   addHiddenAttribute(rc, item);
	       }
	       else {
		   // hideItems stays set until a group change or a parent without a groupname clears it.
		   if (hideItems) {
		       continue;
		   }
		   //current item belongs to a parent item
		   rc.startElement("webtopitem");
		   addOpenAttribute(rc, item);
		   addHiddenAttribute(rc, item);
		   // Every attribute is also written as a child element, after the isopen and hidden
		   // attributes.
		   Enumeration atts = item.getAttributeNames();
		   while (atts.hasMoreElements()) {
		       String name = (String) atts.nextElement();
		       String[] val = item.getAttribute(name); 
		       rc.element(name, val[0]);
		   }
		   recurseChildren(rc, item.getChildren());
		   rc.endElement("webtopitem");
	       }
	   }

	   // The groups still open have no following item to close them, so they are closed here.
	   for (; openGroups > 0; openGroups--) {
	       //group was not closed earlier
	       rc.endElement("webtopgroup");
	   }

	   rc.endResponse();
	   
	   return rc.toString();
       }
       catch (Exception exc) {
	   // Any failure, including a ClassCastException from a non-IResponse element, is reported as
	   // a RemoteException carrying the cause.
	   throw new RemoteException(exc.getMessage(), exc);
       }
    }

    //recurse through children and add them to the single level document
    // but ignore the emulatorsession elements
   private static void recurseChildren(XMLReply rc, Enumeration enumItems) throws SOAPCallException {
	while (enumItems.hasMoreElements()) {
	    IResponse item = (IResponse) enumItems.nextElement();
	    if (item != null && !"emulatorsession".equals(item.getElementName())) {
		rc.startElement(item.getElementName());
		Enumeration keys = item.getAttributeNames();
		while(keys.hasMoreElements()) {
		    String name = keys.nextElement().toString();
		    String[] val = item.getAttribute(name); 
		    rc.element(name, val[0]);
		}
		recurseChildren(rc, item.getChildren());
		rc.endElement(item.getElementName());
	    }
	}
    }
   
   /**
    * Writes isopen from the item, or "open" when the item has none.
    */
   protected static void addOpenAttribute(XMLReply rc, IResponse item) throws SOAPCallException {
       String isopen = item.getAttribute("isopen")[0];
       if ( isopen != null) {
	   rc.attribute("isopen", isopen);
       }
       else {
	   rc.attribute("isopen", "open");
       }
   }
   
   /**
    * The hidden attribute is written only when the item carries it; there is no default.
    */
   protected static void addHiddenAttribute(XMLReply rc, IResponse item) throws SOAPCallException {
       String hidden = item.getAttribute("hidden")[0];
       if ( hidden != null) {
	   rc.attribute("hidden", hidden);
       }
   }
   
   protected void writeResponse(HttpServletResponse response, String results)
	throws IOException {
	  	response.setContentType("text/xml");
		// The writer is not closed or flushed here; the container completes the response.
		PrintWriter out = response.getWriter();
		out.write(results);
    }   
}
