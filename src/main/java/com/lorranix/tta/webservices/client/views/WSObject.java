package com.lorranix.tta.webservices.client.views;

import com.lorranix.tta.webservices.parser.IResponse;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Wraps one parsed IResponse node and answers webtop questions about it; the attribute maps are
 * built lazily on first request and then kept.
 */
public class WSObject implements Serializable {
    
	private static final long serialVersionUID = 6068183901193720191L;
    private String m_HashName;
    private String m_AbsoluteURL = "";
    private IResponse m_Object;
    private HashMap<String, String> m_Attrs;
    private HashMap<String, String[]> m_AttrValues;

/**
 * Construct a new <code>WSObject</code> to represent
 * the specified <code>Response</code> object.
 */
    public WSObject ( IResponse object ) {
        super();

        m_Object = object;
    }
    
    public WSObject ( ) {
        super();

        m_Object = null;
    }

/**
 * Returns <tt>true</tt> if the underlying objects is
 * an application, otherwise <tt>false</tt>.
 *
 * @return <tt>true</tt> if the underlying objects is
 * an application, otherwise <tt>false</tt>.
 * @see #isDocument
 */
    public boolean isApplication () {
        return isApplication(m_Object);
    }

/**
 * Returns <tt>true</tt> if the underlying application
 * or group object is not closed, otherwise <tt>false</tt>.
 *
 * @return <tt>true</tt> if the underlying application
 * or group object is not closed
 */
    public boolean isOpen () {
        String openStatus = null;
        if (m_Object != null) {
            // Assumes getAttribute always returns an array with at least one slot; a missing
            // attribute is read as a null first value.
            openStatus = m_Object.getAttribute("isopen")[0];
        }
        // With no open status, an application or other non-group counts as open, while a group
        // counts as closed.
        boolean isOpen = true;

        if (openStatus != null) {
            isOpen = openStatus.equals("open");
        }
        else if (isGroup()) {
            isOpen = false;
        }

        return isOpen;
    }

/**
 * Returns <tt>true</tt> if the underlying object is not hidden
 * and all of its parents are visible, otherwise <tt>false</tt>.
 *
 * @return <tt>true</tt> if the underlying object is not hidden
 * and all of its parents are visible
 */
    public boolean isVisible () {
        return isVisible(m_Object);
    }

/**
 * Returns <tt>true</tt> if the underlying object is a document,
 * otherwise <tt>false</tt>.
 *
 * @return <tt>true</tt> if the underlying object is a document
 * @see #isApplication
 */
    public boolean isDocument () {
        boolean is = false;

        // Only an application can be a document, so isApplication also covers the null check
        // before m_Object is used.
        if (isApplication()) {
            is = "scottahtmldocument".
				equals(m_Object.getAttribute("objectclass")[0]);
        }

        return is;
    }

/**
 * Returns <tt>true</tt> if the underlying object is a group,
 * otherwise <tt>false</tt>.
 *
 * @return <tt>true</tt> if the underlying object is a group
 */
    public boolean isGroup () {
        boolean is = false;

        if(m_Object != null) {
            is = "webtopgroup".equals(m_Object.getElementName());
    }

        return is;
    }

/**
 * Returns <tt>true</tt> if the underlying object is a document
 * and is set to display in place, otherwise <tt>false</tt>.
 * If the underlying object is not a document, <tt>false</tt>
 * is returned. This method does not check the visibility
 * of any of the underlying objects parents.
 *
 * @return <tt>true</tt> if the underlying object is a document
 * and is set to display in place
 */
    public boolean isInPlace () {
        boolean is = false;

        if (isDocument()) {
            String placement =
				m_Object.getAttribute("scottaoutofplace")[0];

            is = placement == null || placement.equals("0");
        }

        return is;
    }

/**
 * Returns <tt>true</tt> if the underlying object is a document
 * and is set to display in a new browser window, otherwise
 * <tt>false</tt>. If the underlying object is not a document,
 * <tt>false</tt> is returned. This method does not check the
 * visibility of any of the underlying objects parents.
 *
 * @return <tt>true</tt> if the underlying object is a document
 * and is set to display in a new browser window
 */
    public boolean isInNewBrowserWindow () {
        boolean is = false;

        if (isDocument()) {
            is = !isInPlace();
        }

        return is;
    }

/**
 * Returns <tt>true</tt> if the underlying object is an object
 * that is enabled. This method returns <tt>true</tt> if the
 * underlying object has no enable/disable flag.
 *
 * @return <tt>true</tt> if the underlying object is an object
 * that is enabled
 */
    public boolean isEnabled () {
        boolean enabled = true;

        if (isApplication()) {
            String enabledString =
					m_Object.getAttribute("enabled")[0];

            if (enabledString != null) {
                // Boolean.valueOf is true only for "true" in any case, so a value such as "1" or
                // "yes" disables the object.
                enabled = Boolean.valueOf(enabledString).booleanValue();
            }
            else {
                // With no enabled flag, availability comes from instances: -1 (unlimited or
                // unknown) and positive counts enable, exactly zero disables.
                enabled = (getInstancesRemaining() != 0);
            }
        }
        return enabled;
    }

/**
 * Returns the instances remaining of the underlying object.
 * This method returns <code>-1</code> if the underlying
 * object has no instance information.
 *
 * @return the instances remaining of the underlying object
 */
    public int getInstancesRemaining () {
        // -1 doubles as unlimited and unknown, and the result can go negative, e.g. max 3 with 5
        // running gives -2.
        int result = -1;

        if (isApplication()) {
            int runningInstances = 0;
            int maxInstances = 0;
            String maxInstancesString =
				m_Object.getAttribute("scottamaxinstances")[0];

            if (maxInstancesString != null) {
                try {
                    maxInstances =
						Integer.parseInt(maxInstancesString);

                    // A maximum of 0 means unlimited and is reported the same way as having no
                    // instance data.
                    if (maxInstances == 0) {
                        result = -1;    //means unlimited instances
                    }
                    else {
                        String runningInstancesString =
							m_Object.getAttribute("scottarunninginstances")[0];

                        if (runningInstancesString != null) {
                            runningInstances =
								Integer.parseInt(runningInstancesString);
                        }
                        // A missing running count counts as zero, so max 4 with no running
                        // attribute gives 4.
                        result = maxInstances - runningInstances;
                    }
                }
                catch (NumberFormatException e) {
                    result = -1;
                }
            }
        }
        return result;
    }

/**
 * Return a <tt>HashMap</tt> containing the first value
 * of each attribute of the underlying Response.
 *
 * @return a <tt>HashMap</tt> containing the first value
 * of each attribute of the underlying Response.
 * @see #getAttributeValues
 */
    public HashMap<String, String> getAttributes () {
        // Both getters return the live cached maps, so changes a caller makes are seen by later
        // callers.
        fillMaps();

        return m_Attrs;
    }

    public HashMap<String, String[]> getAttributeValues () {
        fillMaps();

        return m_AttrValues;
    }

/**
 * Returns the number of children.
 *
 * @return the number of children
 */
    public int getChildCount () {
        return m_Object != null ? m_Object.getChildCount() : 0;
    }

/**
 * Return a string suitable for use as a tooltip for applications
 * and documents.
 *
 * @return a string suitable for use as a tooltip for applications
 * and documents
 */
    public String getToolTip () {
        // Documents show their location; other objects show resume policy, placement and the
        // session limit, e.g. "Not resumable, displays full-screen (unlimited sessions)".
        StringBuilder tooltip = new StringBuilder();

        if (m_Object != null) {
            if (isDocument()) {
                tooltip.append(m_Object.getAttribute("scottalocation")[0]);
            }
            else {
                String state = m_Object.getAttribute("scottasuspend")[0];

                if (state != null) {
                    if (state.equals("never")) {
                        tooltip.append("Not resumable");
                    }
                    else if (state.equals("session")) {
                        tooltip.append("Resumable until log out");
                    }
                    else if (state.equals("forever")) {
                        tooltip.append("Always resumable");
                    }
                    else {
                        tooltip.append(state);
                    }
                }

                String value = m_Object.getAttribute("scottaapplicationplacement")[0];

                if (value != null) {
                    // The separator is added only when a resume state was written before it.
                    if (state != null) {
						tooltip.append(", ");
					}

                    if (value.equals("multiplewindows")) {
						tooltip.append("integrates with your local window manager");
					}
                    else if (value.equals("awtwindow")) {
                        String scalable =
							m_Object.getAttribute("scottascalable")[0];

                        if (scalable != null && scalable.equals("1")) {
							tooltip.append("displays in an single " +
                                "scalable independent window");
						}
                        else {
							tooltip.append("displays in an single independent window");
						}
                    }
                    else if (value.equals("newbrowser")) {
						tooltip.append("displays in a new browser window");
					}
                    else if (value.equals("kiosk")) {
						tooltip.append("displays full-screen");
					}
                    else {
						tooltip.append(value);
					}

                    String instances =
						m_Object.getAttribute("scottamaxinstances")[0];

                    tooltip.append(" (");

                    // A maximum of "0" or a missing maximum is shown as unlimited, matching
                    // getInstancesRemaining.
                    if (instances == null || instances.equals("0")) {
						tooltip.append("unlimited");
					}
                    else {
						tooltip.append(instances);
					}

                    tooltip.append(" sessions)");
                }
            }
        }

        return tooltip.toString();
    }

    public boolean isEmulatorSession() {
    	return m_Object != null ? "emulatorsession".equals(m_Object.getElementName()) : false;    	
    }
    
    public boolean isResumable () {
        // Unlike the other queries this dereferences m_Object without a null check, so it needs a
        // wrapped response.
        final String state = m_Object.getAttribute("scottasessionresumable")[0];

        return state != null && !state.equals("never");
    }

/**
 * Return the hash name for this WSObject.
 *
 * @return the hash name for this WSObject
 * @see #setHashName
 * @see #m_HashName
 */
    public String getHashName () {
        return m_HashName;
    }

/**
 * Set the hash name for this WSObject.
 *
 * @param name the hash name for this WSObject
 * @see #getHashName
 * @see #m_HashName
 */
    public void setHashName ( String name ) {
        m_HashName = name;
    }

/**
 * Return the absolute URL for this WSObject.
 *
 * @return the absolute URL for this WSObject
 * @see #setAbsoluteURL
 * @see #m_AbsoluteURL
 */
    public String getAbsoluteURL () {
        return m_AbsoluteURL;
    }

/**
 * Set the absolute URL for this WSObject.
 *
 * @param url the absolute URL for this WSObject
 * @see #getAbsoluteURL
 * @see #m_AbsoluteURL
 */
    public void setAbsoluteURL ( String url ) {
        m_AbsoluteURL = url;
    }

    public WSObject getParent () {
        WSObject parent = null;

        if (m_Object != null) {
            IResponse p = m_Object.getParent();

            if (p != null) {
                // Each call builds a new wrapper around the parent, so the hash name, URL and
                // cached maps are not carried over.
                parent = new WSObject(p);
            }
        }

        return parent;
    }

    private synchronized void fillMaps () {
        // Both maps are rebuilt together, so a partial state is replaced by a full refill.
        if (m_Attrs == null || m_AttrValues == null) {
            m_Attrs = new HashMap<String, String>();
            m_AttrValues = new HashMap<String, String[]>();

            if (m_Object != null) {
                Enumeration names = m_Object.getAttributeNames();

                // Attrs -- first value of each attribute
                // AttrValues -- all values of each attribute
                while (names.hasMoreElements()) {
                    String name = (String) names.nextElement();
                    String[] values = m_Object.getAttribute(name);

                    // m_Attrs keeps only the first value, while m_AttrValues shares the same array
                    // from the response.
                    m_Attrs.put(name, values[0]);
                    m_AttrValues.put(name, values);
                }
            }
        }
    }

    /**
     * Walks up the parent chain, so an object is visible only if no ancestor is hidden and each
     * parent passes its open test.
     */
    private boolean isVisible ( IResponse object ) {
        if (object == null) {
			return false;
		}

        //if hidden attribute is 'true' then return false
        String value = object.getAttribute("hidden")[0];

        if ("true".equals(value)) {
			return false;
		}

        IResponse parent = object.getParent();

        if (parent != null) {
            //if parent is an application then it must not be closed
            if (isApplication(parent)) {
                // An application parent hides its children only when explicitly "closed"; a
                // missing status keeps them visible.
                value = parent.getAttribute("isopen")[0];

                if ("closed".equals(value)) {
					return false;
                }
            }
            else {
                //if parent is a group then it must be open
                value = parent.getAttribute("isopen")[0];

                // A non-application parent must say "open" exactly; a missing status hides its
                // children.
                if (!"open".equals(value)) {
					return false;
                }
            }
            return isVisible(parent);
        }
        else {
            return true;
        }
    }

    private boolean isApplication(IResponse object) {
        return object != null ? "webtopitem".equals(object.getElementName()) : false;
    }
}
