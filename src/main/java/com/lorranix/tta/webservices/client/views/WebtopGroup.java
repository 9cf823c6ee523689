package com.lorranix.tta.webservices.client.views;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A named, ordered list of member names with collapsed and shown flags, saved as tab-separated
 * key/value pairs by dump and read back by load.
 */
public class WebtopGroup implements Serializable {
	private static final long serialVersionUID = 1346266008910401424L;
	private static final String DELIMITER = "\t";
	private static final String NAME = "Name";
	private static final String COLLAPSED = "Collapsed";
	private static final String SHOWN = "Shown";
	private static final String MEMBER = "Member";
	private static final String TRUE = "true";
	private static final String FALSE = "false";

	/**
	 * Shared id counter, read and bumped only while holding the class lock, starting at the lowest
	 * int.
	 */
	private static int sm_Id = Integer.MIN_VALUE;
	private String m_Name;
	private boolean m_IsCollapsed;
	private boolean m_IsShown;
	private Vector<String> m_Container;
	private int m_Id;

/**
 * Default constructor; does not name the group, and has
 * it start up collapsed and displayed.
 */
	public WebtopGroup () {
		this(null);
	}

/**
 * Similar to the default constructor but supports naming.
 *
 * @param name a String to name this WebtopGroup
 */
	public WebtopGroup ( String name ) {
		this(name, true);
	}

/**
 * Similar to the principal constructor, but supports setting
 * collapsed membership status.
 *
 * @param name a String to name this WebtopGroup
 * @param collapsed the initial collapsed status of this WebtopGroup's contents
 */
	public WebtopGroup ( String name, boolean collapsed ) {
		this(name, collapsed, true);
	}

/**
 * The principal constructor; creates a WebtopGroup of increasing
 * numeric ID, wrapping around at the end of the int range. This
 * constructor supports naming, setting initial collapsed membership
 * status, and setting initial display status.
 *
 * @param name a String to name this WebtopGroup
 * @param collapsed the initial collapsed status of this WebtopGroup's contents
 * @param shown the initial display status of this WebtopGroup
 * @see #setName
 * @see #m_Name
 * @see #setCollapsed
 * @see #m_IsCollapsed
 * @see #setShown
 * @see #m_IsShown
 * @see #m_Id
 */
	public WebtopGroup ( String name, boolean collapsed, boolean shown ) {
		super();

        synchronized (WebtopGroup.class) {
            // Resets before the increment would overflow, so Integer.MAX_VALUE is never handed out
            // as an id.
            if (sm_Id == Integer.MAX_VALUE) {
				sm_Id = Integer.MIN_VALUE;
            }

            m_Id = sm_Id++;
        }

		m_Container = new Vector<String>();
		setName(name);
		setCollapsed(collapsed);
		setShown(shown);
	}

/**
 * Return the name of this WebtopGroup.
 *
 * @return the name of this WebtopGroup
 * @see #setName
 * @see #m_Name
 */
	public String getName () {
		return m_Name;
	}

/**
 * Return the collapsed status membership of this WebtopGroup.
 *
 * @return the collapsed status membership of this WebtopGroup
 * @see #setCollapsed
 * @see #m_IsCollapsed
 */
	public boolean isCollapsed () {
		return m_IsCollapsed;
	}

/**
 * Return the display status membership of this WebtopGroup.
 *
 * @return the display status membership of this WebtopGroup
 * @see #setShown
 * @see #m_IsShown
 */
	public boolean isShown () {
		return m_IsShown;
	}

/**
 * Set the name of this WebtopGroup.
 *
 * @param name the name of this WebtopGroup
 * @see #getName
 * @see #m_Name
 */
	public void setName ( String name ) {
		m_Name = name;
	}

/**
 * Set the collapsed status membership of this WebtopGroup.
 *
 * @param collapsed the initial collapsed status membership of this WebtopGroup's contents
 * @see #isCollapsed
 * @see #m_IsCollapsed
 */
	public void setCollapsed ( boolean collapsed ) {
		m_IsCollapsed = collapsed;
	}

/**
 * Set the display status membership of this WebtopGroup.
 *
 * @param shown the display status membership of this WebtopGroup
 * @see #isShown
 * @see #m_IsShown
 */
	public void setShown ( boolean shown ) {
		m_IsShown = shown;
	}

/**
 * Clears the list and re-adds <code>names</code>.
 *
 * @param names the names of the members of this WebtopGroup
 * @return true if the operation succeeded
 */
	public boolean replaceGroupMembers ( String names[] ) {
		m_Container.removeAllElements();
		addMembers(names);

		return true;
	}

/**
 * Return the entire list of members of this WebtopGroup.
 *
 * @return the entire list of members of this WebtopGroup
 */
	public String[] getMembers () {
		// Returns null rather than an empty array when there are no members, so callers must
		// null-check.
		return getMembers(m_Container);
	}

/**
 * Add a member to the WebtopGroup. Null names are rejected.
 *
 * @param name an attribute name of the member to add
 * @return <code>true</code> if the operation succeeded, <code>false</code> otherwise
 */
	public boolean addMember ( String name ) {
		boolean added = false;

		if (name != null) {
            // Duplicates are not checked here; only addMembers strips them.
            m_Container.addElement(name);

            added = true;
        }

		return added;
	}

/**
 * Add a member to the WebtopGroup. Null names and invalid
 * indexes are rejected.
 *
 * @param name an attribute name of the member to add
 * @param index the position at which to add this member
 * @return <code>true</code> if the operation succeeded, <code>false</code> otherwise
 */
	public boolean addMember ( String name, int index ) {
		boolean added = false;

        try {
            // An index equal to the size appends; an index past the end or negative makes
            // insertElementAt throw, and that is swallowed so false is returned.
            if (index == m_Container.size()) {
				return addMember(name);
			}

            if (name != null) {
                m_Container.insertElementAt(name, index);

                added = true;
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
        }

		return added;
	}

	public int getMemberCount () {
		return m_Container.size();
	}

	public boolean moveMember ( String name, int index ) {
		boolean moved = false;
        int position = findMember(name);

        // Moving onto the member's own index is a no-op reporting false; the target index applies
        // to the list after removal. A target it cannot take puts the member back where it was.
        if (position >= 0 && position != index) {
            String member = m_Container.elementAt(position);

            if (removeMember(position)) {
				moved = addMember(member, index);
				if (!moved) {
					addMember(member, position);
				}
            }
        }

		return moved;
	}

    public boolean removeMember ( int index ) {
        boolean removed = false;

        if (index >= 0) {
            try {
				m_Container.removeElementAt(index);

                removed = true;
            }
            catch (ArrayIndexOutOfBoundsException e) {
            }
        }

        return removed;
    }

	public boolean removeMember ( String name ) {
        // An absent name gives -1, which removeMember(int) turns down, so removing an absent name
        // returns false.
        return removeMember(findMember(name));
	}

/**
 * Add a list of members to the WebtopGroup. Only fails
 * on <code>names == null</code>.
 *
 * @param names the names of the members to add
 * @return <code>true</code> if the operation succeeded, <code>false</code> otherwise
 */
	public boolean addMembers ( String[] names ) {
        boolean results = false;

        if (names != null) {
            // Duplicates are dropped within names only; names already in the group can still be
            // added again, and an empty array yields null here.
            names = stripDuplicates(names);

            if (names != null) {
                for (int i = 0; i < names.length; ++i) {
				    addMember(names[i]);
			    }
            }

            results = true;
		}

		return results;
	}

/**
 * Returns true if a <code>Name</code> entry was found and
 * <code>load</code> was successful.
 * Deviations from the persisted layout will cause an exception,
 * which is caught, and the method <code>returns false</code>.
 *
 * @param data the complete persisted layout of a WebtopGroup. Format is as follows:
 *
 * <pre>
 * "Name\t(name)\tCollapsed\t(true/false)\tShown\t(true/false)\tMember\t(value)\t ... \t(value)"
 * </pre>
 *
 * @return <tt>true</tt> if a <code>Name</code> entry was found and
 * <code>load</code> was successful, otherwise <tt>false</tt>
 * @see #dump
 * @see #m_Name
 * @see #m_IsCollapsed
 * @see #m_IsShown
 * @see #m_Container
 */
	public boolean load(String data) {
        boolean wellFormed = false;
		String key, value;
		// Tabs are the only delimiter, so a name or member containing a tab breaks the key/value
		// pairing. The delimiters come back as tokens, so an empty field is read as "".
		StringTokenizer tokens = new StringTokenizer(data, DELIMITER, true);

		try {
			while (tokens.hasMoreTokens()) {
                key = nextField(tokens);
                // An odd field count makes this throw NoSuchElementException, which turns the
                // whole load into false, even after fields were set.
                value = nextField(tokens);

                if (MEMBER.equals(key)) {
                    // A member path whose organisation segment is neither applications nor system
                    // objects has it rewritten, e.g. ".../o=legacy/cn=x" becomes
                    // ".../o=applications/cn=x".
                    int startSlash = value.indexOf("/o=");

                    if (startSlash != -1) {
                        int replacement = value.indexOf("o=applications");

                        if (replacement == -1) {
                            replacement = value.indexOf("o=Lorranix System Objects");
                        }

                        if (replacement == -1) {
                            int endSlash = value.indexOf("/", startSlash + 1);

                            if (endSlash != -1) {
                                StringBuilder valueBuilder = new StringBuilder();
                                valueBuilder.append(value.substring(0, startSlash + 1));
                                valueBuilder.append("o=applications");
                                valueBuilder.append(value.substring(endSlash));
                                value = valueBuilder.toString();
                            }
                        }
                    }
                    addMember(value);
                }
                else if (NAME.equals(key)) {
                	setName(value);
                    // Only a Name entry makes the data count as well formed; Collapsed and Shown
                    // missing keep their current values.
                    wellFormed = true;
                }
                else if (COLLAPSED.equals(key)) {
                    setCollapsed(TRUE.equals(value));
                }
                else if (SHOWN.equals(key)) {
                    setShown(TRUE.equals(value));
                }
            }
		}
		catch (NoSuchElementException e) {
			return false;
		}

		return wellFormed;
	}

	/**
	 * Returns the next field and takes the delimiter after it; a delimiter in its place is an
	 * empty field.
	 */
	private static String nextField(StringTokenizer tokens) {
		String field = tokens.nextToken();
		if (DELIMITER.equals(field)) {
			return "";
		}
		if (tokens.hasMoreTokens()) {
			tokens.nextToken();
		}
		return field;
	}

/**
 * Return the persistence form of this WebtopGroup as described
 * for <code>load</code>, and return true if the method is successful.
 *
 * @param buf the information to be put in a persistent form.
 * @return <tt>true</tt> if the method is successful
 * @see #load
 * @see #m_Name,
 * @see #m_IsCollapsed
 * @see #m_IsShown
 * @see #m_Container
 */
	public boolean dump ( StringBuffer buf ) {
		boolean dumped = true;

/* Force well-formed-ness. */
        buf.append(NAME);
		buf.append(DELIMITER);
        // A fallback name is written so load always finds a Name entry and reports success.
        buf.append(m_Name != null ? m_Name : "Group");
		buf.append(DELIMITER);

        buf.append(COLLAPSED);
		buf.append(DELIMITER);
		buf.append(m_IsCollapsed ? TRUE : FALSE);
		buf.append(DELIMITER);

        buf.append(SHOWN);
		buf.append(DELIMITER);
		buf.append(m_IsShown ? TRUE : FALSE);
		buf.append(DELIMITER);

        try {
            for (int i = 0; i < m_Container.size(); ++i) {
                buf.append(MEMBER);
				buf.append(DELIMITER);

                buf.append(m_Container.elementAt(i));
				buf.append(DELIMITER);
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
        	dumped = false;
        }

		return dumped;
	}

	public boolean containsMember ( String name ) {
		// Matching uses equals on each stored name against the argument, so a null name is never
		// found.
		return findMember(name) != -1;
	}

/**
 * Answer the position of the named member.
 *
 * @param name the name of this member in the container
 * @return the position of the named member
 */
	public int findMember ( String name ) {
		int position = -1;

        for (int i = 0; i < m_Container.size(); ++i) {
            if (m_Container.elementAt(i).equals(name)) {
                position = i;

                break;
            }
        }

		return position;
	}

	public int getId () {
		return m_Id;
	}

/*
 *  @return the deduplicated member list of this WebtopGroup.
 */
	private String[] stripDuplicates ( String names[] ) {
		// Keeps the first occurrence of each name in its original order; the map only tracks what
		// has been seen.
		HashMap<String, String> map = new HashMap<String, String>();
		ArrayList<String> list = new ArrayList<String>();

		for (int i = 0; i < names.length; ++i) {
			if (!map.containsKey(names[i])) {
				map.put(names[i], names[i]);
				list.add(names[i]);
			}
		}

		return getMembers(list);
	}

	private static String[] getMembers ( AbstractCollection<String> container ) {
        String[] members = null;

        if (container.size() > 0) {
			members = new String[container.size()];
			container.toArray(members);
        }

        return members;
    }
}
