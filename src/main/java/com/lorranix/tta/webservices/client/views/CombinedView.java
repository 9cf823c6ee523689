package com.lorranix.tta.webservices.client.views;

import com.lorranix.tta.webservices.IServiceLocator;
import com.lorranix.tta.webservices.parser.IResponse;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * <p>
 * A CombinedView is a WebtopViewBean which contains an
 * EmulatorSessionsView object. It is used to generate and keep up to date
 * the structure and state of a Webtop which contains working session
 * items, placing each session item below the matching application item.
 * </p>
 */
public class CombinedView
				extends WebtopViewBean {

	private static final long	serialVersionUID	= 1460809112870463007L;

	/* Maps session ids to application names. */
	private final Map<String, String> m_SessionMappings
													= new HashMap<String, String>( 4 );
	/*
	 * Sessions view maintained for  the time of the WebtopViewBean's life.
	 */
	EmulatorSessionsView		m_EmSessions;

	/* Observer for changes to the sessions view or changes to indexed 
	 * webtop items.
	 */
	transient MergeObserver					m_Observer;

	/**
	 * Create a new CombinedView.
	 * @param sessionCookie passed to the Webtop view and the sessions view
	 * @param viewName passed to the Webtop view and the sessions view
	 * @param userName passed to the sessions view
	 */
	protected CombinedView( String sessionCookie, String viewName, String userName ) {
		super( sessionCookie, viewName );
		// The sessions view gets the same cookie and name, so both views use the same session.
		m_EmSessions = new EmulatorSessionsView( sessionCookie, viewName, userName );
		// The observers must be added after m_EmSessions exists, because the observer is
		// registered on it.
		addObservers();
	}

	/**
	 * Create a new CombinedView without initialising any of the Webtop
	 * component's fields. No observers are registered; all fields need to be
	 * set after this constructor is called.
	 */
	public CombinedView() {
		super( "", "" );
		// This constructor registers no observers, so changes to the sessions view are not merged
		// until fields are set and observers are added.
		m_EmSessions = new EmulatorSessionsView( "", "", "" );
	}

	/**
	 * Return an ArrayList containing all currently stored WebtopObjects,
	 * including references to working session items.
	 * @return ArrayList containing sorted WebtopObjects.
	 */
	public synchronized ArrayList<WSObject> getSortedWebtopObjects() {
		// The groupings are applied lazily on first use, so the merge below has application items
		// to attach sessions to.
		if ( m_View == null ) {
			applyWebtopGroupings();
		}
		// A merge runs on every call so the sorted result reflects the current sessions, not an
		// earlier merge.
		mergeViews();
		return super.getSortedWebtopObjects();
	}

	/**
	 * Return the combined view as an Enumeration of WSObjects.
	 */
	public Enumeration getCombinedView( String topXml, String sessionsXml,
					WebtopGroupContainer wgc ) {
		setRawXML( topXml );
		setGroupings( wgc );
		applyWebtopGroupings();
		getEmulatorSessionsView().setRawXML( sessionsXml );
		mergeViews();
		return getSortedWebtopViewEnumeration( "cn", "groupname", true, true );
	}

	/**
	 * Mark the view as open, reset the groupings to the top group and pass the
	 * attributes to the sessions view.
	 * @param topXml not used.
	 * @param groups attributes for the sessions view.
	 */
	public void setMergedXml( String topXml, String[] groups ) {
		m_View.setAttribute( "isopen",
						new String[] {"open"} );
		m_Groups = new String[] {"top"};
		m_EmSessions.setAttributes( groups );
	}

	/**
	 * Index the supplied item and all of its descendants.
	 * @param view the item to index.
	 */
	protected void addToIndexView( IResponse view ) {
		indexView( view );
		// Update indexed view
		Enumeration children = view.getChildren();
		while ( children.hasMoreElements() ) {
			addToIndexView( (IResponse) children.nextElement() );
		}
	}

	/*
	 * Store session cookie in local state and pass to contained EmulatorSessionsView.
	 */
	protected void setSessionCookie( String sessionCookie ) {
		super.setSessionCookie( sessionCookie );
		m_EmSessions.setSessionCookie( sessionCookie );
	}

	/*
	 * Store service locator in local state and pass to contained EmulatorSessionsView.
	 */
	protected void setLocator( IServiceLocator locator ) {
		super.setLocator( locator );
		m_EmSessions.setLocator( locator );
	}

	/**
	 * Return the contained EmulatorSessionsView view.
	 */
	public EmulatorSessionsView getEmulatorSessionsView() {
		return m_EmSessions;
	}

	/**
	 * Process a single event by applying it to the session view, or to the
	 * Webtop view if the session view did not handle it.
	 * @param target the object being processed.
	 * @param action the action to perform on the object.
	 * @param objectID the object's external name.
	 * @return true if the object was successfully updated.
	 */
	public synchronized boolean processEvent( String target, String action,
					String objectID ) throws RemoteException {
		// The sessions view gets the first try; the Webtop view sees the event only when the
		// sessions view returns false.
		boolean result = m_EmSessions.processEvent( target, action, objectID );
		if ( !result ) {
			result = super.processEvent( target, action, objectID );
			if ( result ) {
				// If a webtop item has been disabled, refresh the session view.
				if ( "disabled".equals( action ) ) {
					// Disabling a Webtop item forces a session refresh, and the observer answers
					// it with a full merge.
					m_EmSessions.processEvent( "EmulatorSession", "refresh", "" );
				}
			}
		}
		return result;
	}

	/**
	 * Process an arrays of requests.
	 * @param targets objects to be processed.
	 * @param actions actions to be performed this objects.
	 * @param ids external names of objects to be processed.
	 * @return true, if all events were processed.
	 */
	public synchronized boolean processEvent( String[] targets, String[] actions,
					String[] ids ) throws RemoteException {
		ArrayList<String> foundEvents = new ArrayList<String>();
		boolean result = false;
		// Only indices present in all three arrays are processed; extra entries in longer arrays
		// are ignored.
		for ( int i = 0; i < targets.length && actions.length > i && ids.length > i; i++ ) {
			// The key is target, action and id joined with no separator, so different triples that
			// join to the same string count as duplicates.
			StringBuilder eventString = new StringBuilder( targets[ i ] );
			eventString.append( actions[ i ] );
			eventString.append( ids[ i ] );
			// Check to see if a matching event has already been processed. If so,
			// skip to the next one.
			String nextEvent = eventString.toString();
			if ( !foundEvents.contains( nextEvent ) ) {
				foundEvents.add( nextEvent );
				// The first failure stops processing; the result is false for empty arrays and
				// otherwise reflects the last event processed.
				result = processEvent( targets[ i ], actions[ i ], ids[ i ] );
				if ( !result ) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Return whether or not the xml object supplied represents an emulator
	 * session.
	 * @param item object to compare.
	 * @return true, if the object is a Webtop session
	 */
	public boolean isEmulatorSession( IResponse item ) {
		return item != null ?
						"emulatorsession".equals( item.getElementName() ) :
						false;
	}

	/**
	 * Return the index name for the object supplied. If it is an emulator
	 * session, return its session id. Otherwise, defer to the parent to return
	 * the normal index name.
	 * @param view object for which an index name is required.
	 * @return the object's index name.
	 */
	protected String getIndexName( IResponse view ) {
		if ( isEmulatorSession( view ) ) {
			// Emulator sessions are indexed by their session id instead of the parent's index
			// name.
			return view.getAttribute( "scottasessionid" )[ 0 ];
		} else {
			return super.getIndexName( view );
		}
	}

	/**
	 * Toggle the open state of a group or object
	 * @param index external name of item to process.
	 * @return true if the item was found in the view.
	 */
	protected boolean toggleGroupOpenState( String index ) throws RemoteException {

		// Non-group items are handled here by setting the same new state on every Webtop item that
		// matches the index.
		IResponse view = m_IndexedView.get( index );
		if ( view != null && !isGroup( view ) ) {
			// Object is not a group, but is still openable.
			// Toggle the open state of every matching item manually.
			String isopen = view.getAttribute( "isopen" )[ 0 ];
			String[] state = {"closed"};
			// Any state other than "closed" becomes "closed"; only "closed" becomes "open".
			if ( "closed".equals( isopen ) ) {
				state[ 0 ] = "open";
			}
			List<IResponse> toggledGroups = getMatchWebtopList( index );
			for ( IResponse item : toggledGroups ) {
				item.setAttribute( "isopen", state );
			}
			return true;
		} else {
			return super.toggleGroupOpenState( index );
		}
	}

	/**
	 * Generate a view for the sessions database.
	 * @param searchSpec the search passed to the sessions view.
	 * @param requiredAttrs an array of required session attributes
	 * @param viewOnly passed to the sessions view.
	 */
	public void generateSessionView( String searchSpec, String requiredAttrs[],
					boolean viewOnly ) throws RemoteException {
		// The lock on this view keeps session generation from running at the same time as a
		// synchronized merge or event.
		synchronized ( this ) {
			m_EmSessions.generateView( searchSpec, requiredAttrs, viewOnly );
		}
	}

	/**
	 * Merge the combined view's component views into a single output view.
	 */
	private synchronized void mergeViews() {
		// Remove any session items previously added to application nodes
		for ( IResponse item : m_IndexedView.values() ) {
			if ( isApplication( item ) ) {
				Enumeration children = item.getChildren();
				ArrayList<IResponse> toRemove = new ArrayList<IResponse>();
				while ( children.hasMoreElements() ) {
					IResponse child = (IResponse) children.nextElement();
					if ( "emulatorsession".equals(
									child.getElementName() ) ) {
						toRemove.add( child );
					}
				}
				// Removal happens after iteration finishes, so the children enumeration is not
				// altered while it is walked.
				for ( IResponse child : toRemove ) {
					item.removeChild( child );
				}
			}
		}

		// Add session items to their correct locations in the Webtop view.
		Enumeration emSessions = getSortedEnumeration( m_EmSessions.getEmulatorSessionsEnumeration(), "scottasessionlaunchtime" );
		while ( emSessions.hasMoreElements() ) {
			boolean placed = false;
			IResponse emSession = (IResponse) emSessions.nextElement();
			// Add item to all links created for that application.
			String appName = emSession.getAttribute( "scottasessionappname" )[ 0 ];
			if ( appName != null ) {
				List<IResponse> links = getMatchWebtopList( appName );
				for ( IResponse appLink : links ) {
					// Each link receives its own clone, because a single item cannot sit under
					// more than one parent.
					appLink.addChild( emSession.clone( false, getResponseFactory() ) );
					placed = true;
				}
			}
			// Sessions with no matching application link fall back to the stored id-to-application
			// mapping or the item's vappname.
			if ( !placed ) {
				String sessionId = m_EmSessions.getIndexName( emSession );
				if ( sessionId != null ) {
					addBySessionId( sessionId, emSession.clone( false, getResponseFactory() ) );
				}
			}
		}
	}

	/*
	 * Register the observer with both views.
	 */
	private void addObservers() {
		// This is rebuilt after deserialisation because the field is transient.
		m_Observer = new MergeObserver();
		m_EmSessions.addObserver( m_Observer );
		addObserver( m_Observer );
	}

	/*
	 * Restore fields from serialised file.
	 */
	private void readObject( ObjectInputStream in ) throws IOException,
					ClassNotFoundException {
		in.defaultReadObject();
		// The observers are re-registered because the transient observer is null after reading.
		addObservers();
	}

	/**
	 * Listens for changes to the sessions view or the Webtop view and keeps
	 * the session items below their application items up to date.
	 */
	class MergeObserver
					implements Observer {

		/**
		 * Process an update event.
		 */
		public void update( Observable o, Object arg ) {
			// A null argument means a full refresh, so the whole merged view is rebuilt.
			if ( arg == null ) {
				// Full refresh: re-merge views
				mergeViews();
			} else {
				TreeView.ChangeEvent event = (TreeView.ChangeEvent) arg;
				if ( "added".equals( event.getAction() ) ) {
					String id = event.getName();
					IResponse item = m_EmSessions.getEmulatorSessionsItem( id );
					if ( item != null ) {
						boolean placed = false;
						String appName = item.getAttribute( "scottasessionappname" )[ 0 ];
						if ( appName != null ) {
							List<IResponse> links = getMatchWebtopList( appName );
							for ( IResponse applicationLink : links ) {
								// Stop if the session has already been added.
								Enumeration linkChildren = applicationLink.getChildren();
								while ( linkChildren.hasMoreElements() ) {
									// An existing copy under any link stops the whole update,
									// including adding to the remaining links.
									if ( id.equals( ( (IResponse) linkChildren.nextElement() ).getAttribute( "scottasessionid" )[ 0 ] ) ) {
										return;
									}
								}
								applicationLink.addChild( item.clone( false, getResponseFactory() ) );
								placed = true;
							}
						}
						if ( !placed ) {
							addBySessionId( id, item.clone( false, getResponseFactory() ) );
						}
					}
				} else if ( "removed".equals( event.getAction() ) ) {
					String sessionId = event.getName();

					String appName = null;
					String sessToRemove = null;
					// Names of the form "<sessionid>&<appname>" (the separator may
					// also be "&amp;") identify the session and its application.
					int gapIndex = sessionId.indexOf( "&" );
					// A name with no "&" is the session id alone, looked up in the stored
					// mappings; one with "&" first leaves both parts null and finds nothing.
					if ( gapIndex < 0 ) {
						sessToRemove = sessionId;
					} else if ( gapIndex > 0 ) {
						sessToRemove = sessionId.substring( 0, gapIndex );

						String rest = sessionId.substring( gapIndex );
						if ( rest.startsWith( "&amp;" ) ) {
							// With "&amp;" five characters are skipped, e.g. "42&amp;xterm" gives
							// session "42" and application "xterm".
							appName = sessionId.substring( gapIndex + 5 ); // skip "&amp;"
						} else {
							appName = sessionId.substring( gapIndex + 1 ); // skip "&"
						}
					}

					// Locate the item that needs removing 
					boolean found = false;

					if ( appName != null && sessToRemove != null ) {
						List<IResponse> applicationLinks = getMatchWebtopList( appName );
						for ( IResponse applicationLink : applicationLinks ) {
							Enumeration ch = applicationLink.getChildren();
							while ( ch.hasMoreElements() ) {
								IResponse child = (IResponse) ch.nextElement();
								if ( sessToRemove.equals( child.getAttribute( "scottasessionid" )[ 0 ] ) ) {
									// Remove
									applicationLink.removeChild( child );
									found = true;
									break;
								}
							}
						}
					} else {
						// No application name available; try the stored mappings.
						found = removeBySessionId( sessToRemove );
					}

					// If no matching child was found, a full merge is run so the view still shows
					// current data.
					if ( !found ) {
						// update UI with latest info so we don't display nothing
						mergeViews();
					}

				} else if ( "created".equals( event.getAction() ) || "disabled".equals( event.getAction() ) ||
								"enabled".equals( event.getAction() ) ||
								"deleted".equals( event.getAction() ) ) {
					// These events need no change to the merged view here.
				} else if ( "refresh".equals( event.getAction() ) ) {
					// Entire session view has been refreshed. Refresh webtop also.
					mergeViews();
				} else {
					mergeViews();
				}
			}
		}
	}

	/**
	 * Add a session item below the application item stored for the session id,
	 * or named by the item's virtual application name.
	 *
	 * @param sessionId the session id
	 * @param item the session item to add
	 * @return true if a matching application item was found
	 */
	private boolean addBySessionId( String sessionId, IResponse item ) {
		boolean result = false;

		// Null input returns false without touching the mappings.
		if ( sessionId == null || item == null ) {
			// Input early exit checks
			result = false;
		} else {
			String appName = m_SessionMappings.get( sessionId );

			if ( appName == null ) {
				// When the id has no stored mapping, the item's "sunsgdsessionvappname" attribute
				// is used; empty or missing means the item is not placed.
				appName = item.getAttribute( "sunsgdsessionvappname" )[ 0 ];
				if ( appName == null || appName.length() == 0 ) {
					return false;
				}
			}

			Enumeration apps = getWebtopViewEnumeration();
			while ( apps.hasMoreElements() ) {

				IResponse app = (IResponse) apps.nextElement();
				String thisName = getIndexName( app );

				// Only the first application whose index name matches is used, and the item is
				// added only if that session is not already a child.
				if ( appName.equals( thisName ) ) {

					boolean isfound = false;
					Enumeration en = app.getChildren();
					while ( en.hasMoreElements() ) {

						IResponse kid = (IResponse) en.nextElement();
						String sessName = m_EmSessions.getIndexName( kid );

						if ( sessionId.equals( sessName ) ) {
							isfound = true;
							break;
						}
					}
					if ( isfound == false ) {
						app.addChild( item );
					}
					result = true;

					break;
				}
			}
		}
		return result;
	}

	/**
	 * store a mapping of session id to application name
	 * 
	 * @param name the application name
	 * @param id the session id
	 *
	 * @return true if the mapping was stored
	 */
	public boolean storeSessionId( String name, String id ) {

		boolean result = false;

		// Both arguments must be non-null; a second call with the same id replaces the earlier
		// application name.
		if ( name != null && id != null ) {
		
			m_SessionMappings.put( id, name );
			result =  true;
		}

		return result;
	}

	/**
	 *
	 * @param id the session id
	 * @return true if item was removed
	 */
	private boolean removeBySessionId( String id ) {

		boolean result = false;

		if ( id != null ) {
			// Run through list of webtop items and remove session objects with the
			// matching session id.
			String appName = m_SessionMappings.remove( id );

			if ( appName != null ) {
				Enumeration apps = getWebtopViewEnumeration();
				while ( apps.hasMoreElements() ) {

					IResponse app = (IResponse) apps.nextElement();
					String thisName = getIndexName( app );

					if ( appName.equals( thisName ) ) {
						Enumeration e = app.getChildren();

						while ( e.hasMoreElements() ) {

							IResponse session = (IResponse) e.nextElement();
							String sessId = session.getAttribute( "scottasessionid" )[ 0 ];

							if ( id.equals( sessId ) ) {
								app.removeChild( session );
								return true;
							}
						}
					}
				}
			}
		}

		return result;
	}
}
