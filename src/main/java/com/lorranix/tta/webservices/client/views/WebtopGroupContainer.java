package com.lorranix.tta.webservices.client.views;

import com.jalnotor.cid.common.Base64;
import com.lorranix.tta.webservices.Item;
import com.lorranix.tta.webservices.parser.IResponse;
import com.lorranix.tta.webservices.parser.ResponseParser;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Ordered list of user groups plus a separate default group, saved as preference items and
 * compared through a time stamp.
 */
public class WebtopGroupContainer implements Serializable {
    
	private static final long serialVersionUID = -3781757377774501503L;

    private static final String COMPRESSION = "inflationbuffer";
    private static final String DEFAULT_GROUP = "dg";
    private static final String GROUPS = "webtopprefs";
    /**
     * Marks the end of each group in the combined dump; a group name or member holding this text
     * would split wrongly on load.
     */
    private static final String END_GROUP = "::EndGroup::";

    private static final String DES_PREFS[] = {
        GROUPS,
        COMPRESSION,
        DEFAULT_GROUP
    };
    public static final String DEFAULT_GROUP_NAME = "Ungrouped Content";
    private Vector<WebtopGroup> m_Container;
    private WebtopGroup m_DefaultGroup;
    private String m_Name;
    private boolean m_valid;
    //  we need to record the timestamp so we know
    //  when the cache is in sync
    private long m_Stamp;

/**
 * Default constructor; does not name the <code>WebtopGroupContainer</code>.
 */
    public WebtopGroupContainer () {
        this(null);
    }

/**
 * Similar to the default constructor but supports naming.
 */
    public WebtopGroupContainer ( String name ) {
        super();

        m_Container = new Vector<WebtopGroup>(4);

        setName(name);

        newDefaultGroup();

        stampIt();
    }

/**
 * Removes all groups.
 *
 * Removes all groups and creates a new default group.
 * Also updates the time stamp.
 *
 * @see #removeGroup
 * @see #stampIt
 */
    public void clear () {
        m_Container.removeAllElements();
        newDefaultGroup();
        stampIt();
    }

/**
 * Return the names of the preferences this object dumps and loads.
 *
 * @return the names of the preferences this object dumps and loads
 * @see #loadPreferences
 * @see #dumpPreferences
 */
    public String[] getPreferences () {
        // Hands out a copy so callers cannot change the shared preference name list.
        String prefs[] = new String[DES_PREFS.length];

        System.arraycopy(DES_PREFS, 0, prefs, 0, DES_PREFS.length);

        return prefs;
    }

/**
 * Load from an external source the description of this WebtopGroupContainer returned from
 * <code>dumpPreferences</code>.
 *
 * This method will load a string <code>data</code>
 * describing a WebtopGroupContainer, and will recreate that WebtopGroupContainer as it is defined by
 * this object.
 *
 * @param data a string describing a WebtopGroupContainer
 * @see #load
 * @see #getPreferences
 */
    public void loadPreferences ( String data ) {
        if (data != null && data.length() > 0) {
            IResponse body = new ResponseParser().parse(data);

            if (body != null) {
				load(body);
			}
        }
    }

/**
 * Get a description of this object for dumping to an external agent. This
 * description is simple in structure -- the <a href="#loadPreferences">loadPreferences
 * method</a> must load this information into an object of the same class
 * as the object requesting the information.
 *
 * @return an array containing the description of this object
 * @see #getAttributes
 */
    public Item[] dumpPreferences () {
        // Returns null rather than an empty array when there is nothing, though getAttributes
        // always adds items.
        ArrayList<Item> list = getAttributes();
        Item[] items = null;

        if (list.size() > 0) {
            items = new Item[list.size()];

            list.toArray(items);
        }

        return items;
    }

/**
 * Insert a WebtopGroup at the end of this container.
 *
 * @param group the group to add to this container
 * @return the index into this container where the group was added
 * @see #addGroup
 */
    public int addGroup ( WebtopGroup group ) {
        m_Container.addElement(group);

        // The returned index is only valid until the next insertion or removal before it.
        return m_Container.size() - 1;
    }

/**
 * Insert a WebtopGroup at the indicated position of this container. It is up to
 * the caller to check that the index does not exceed the length
 * of this object (i.e., it makes no sense to add a group at
 * position 7 of an array of 4 elements).
 *
 * @param group the group to add to this container
 * @param index an index into this container at which to add the group
 * @see #addGroup
 */
    public int addGroup ( WebtopGroup group, int index ) {
		m_Container.insertElementAt(group, index);

        return index;
    }

    public boolean removeGroup ( int index ) {
        boolean removed = false;

        try {
			m_Container.removeElementAt(index);

            removed = true;
        }
        catch (ArrayIndexOutOfBoundsException e) {
        }

        return removed;
    }

/**
 * Returns a reference to a WebtopGroup.
 *
 * Returns a reference to a WebtopGroup from the list maintained in
 * this container or <tt>null</tt> if <code>index</code> is not valid.
 *
 * @param index an index into this container
 * @return a reference to a WebtopGroup from the list maintained in
 * this container or <tt>null</tt> if <code>index</code> is not valid
 */
    public WebtopGroup getGroup ( int index ) {
        WebtopGroup group = null;

        try {
			group = m_Container.elementAt(index);
        }
        catch (ArrayIndexOutOfBoundsException e) {
        }

        return group;
    }

/**
 * Return the number of groups in this container.
 *
 * @return the number of groups in this container
 */
    public int getGroupCount () {
        return m_Container.size();
    }

/**
 * Make this container have the state of external.
 *
 * @param external external state
 * @return <tt>true</tt> if <code>external</code> is not null
 * @see #load
 * @see #dump
 * @see #m_DefaultGroup
 * @see #m_Stamp
 * @see #m_Name
 */
    public boolean copyFrom ( WebtopGroupContainer external ) {
        boolean copied = false;

        if (external != null) {
            copied = true;
            StringBuffer buf = new StringBuffer();

            // Copies by dumping and reloading text, so the groups get fresh ids and the load sets
            // a new stamp before the source stamp is copied over it.
            external.dump(buf);
            load(buf.toString());
            m_Name = external.m_Name;

            buf.setLength(0);
            // The default group is copied separately because dump writes only the groups list.
            external.m_DefaultGroup.dump(buf);
            m_DefaultGroup.load(buf.toString());
            m_Stamp = external.m_Stamp;
        }
        return copied;
    }

/**
 * Returns <tt>true</tt> if <tt>inState</tt> was successfully loaded into
 * this container.
 *
 * @param inState the string description of the state of this WebtopGroupContainer
 * @return <tt>true</tt> if <code>inState</code> was successfully loaded into
 * this container
 */
    private boolean load ( String inState ) {
        if (inState == null) {
			return false;
		}

        boolean loaded = false;

        try {
            int start = 0, end = 0;

            // Existing groups and the default group are dropped before parsing, so a failed parse
            // leaves a reset container.
            m_Container.removeAllElements();
            newDefaultGroup();

            do {
                end = inState.indexOf(END_GROUP, start);

                String subState;

                if (end >= 0) {
                    // Each segment before the separator is one group; the text after the last
                    // separator is also tried, and an empty tail fails load and is skipped.
                    subState = inState.substring(start, end);
                    start = end + END_GROUP.length();
                }
                else {
					subState = inState.substring(start);
				}

                WebtopGroup group = new WebtopGroup();

                // Segments without a Name entry are silently dropped.
                if (group.load(subState)) {
					addGroup(group);
				}

            } while (end >= 0);

            stampIt();

            loaded = true;
        }
        catch (ArrayIndexOutOfBoundsException e) {
        }

        return loaded;
    }

/**
 * Returns <tt>true</tt> if the current state of this WebtopGroupContainer was dumped to
 * <tt>buf</tt>.
 *
 * @param buf the destination buffer for the state of this WebtopGroupContainer
 * @return <tt>true</tt> if the current state of this WebtopGroupContainer was dumped to
 * <tt>buf</tt>
 */
    private boolean dump ( StringBuffer buf ) {
        if (buf == null) {
			return false;
		}

        // The buffer is cleared first, and cleared again if any group fails, so callers never get
        // a partial dump.
        buf.setLength(0);

        boolean works = true;

        try {
            for (int i = 0; i < m_Container.size(); ++i) {
                if (!m_Container.elementAt(i).dump(buf)) {
                	buf.setLength(0);
                    works = false;
                    break;
                }

                buf.append(END_GROUP);
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            works = false;
        }

        return works;
    }

/**
 * Cache this WebtopGroupContainer for fast differencing.
 *
 * Cache this WebtopGroupContainer for fast differencing later by setting
 * <code>m_Stamp</code> to <code>System.currentTimeMillis()</code>.
 *
 * @see #stampsDiffer
 * @see #m_Stamp
 * @see System#currentTimeMillis
 */
    public synchronized void stampIt () {
        m_Stamp = System.currentTimeMillis();
    }

/**
 * Returns <tt>true</tt> if the time stamp of this WebtopGroupContainer differs from
 * that of <code>otherStamp</code>.
 *
 * @param otherStamp a WebtopGroupContainer to be compared to this WebtopGroupContainer
 * @return <tt>true</tt> if the time stamps of the two containers differ
 * @see #stampIt
 * @see #m_Stamp
 */
    public synchronized boolean stampsDiffer ( WebtopGroupContainer otherStamp ) {
    	// Only stamps are compared, not contents, and two changes in the same millisecond look
    	// identical; a null argument throws.
    	return m_Stamp != otherStamp.m_Stamp;
    }

/**
 * Return a list of attributes describing this WebtopGroupContainer.
 *
 * The group layout is deflated and Base64-encoded when that saves enough space.
 *
 * @return a list of attributes describing this WebtopGroupContainer
 * @see #dumpPreferences
 */
    private ArrayList<Item> getAttributes () {
        ArrayList<Item> list = new ArrayList<Item>();

        Item attr;

        StringBuffer buf = new StringBuffer();

        /*  Dump a copy of the default group without its members.  */
        WebtopGroup defaultGroup = new WebtopGroup(
            m_DefaultGroup.getName(),
            m_DefaultGroup.isCollapsed(),
            m_DefaultGroup.isShown()
        );

        defaultGroup.dump(buf);
        attr = new Item(DEFAULT_GROUP, buf.toString());
        list.add(attr);

        byte inflatedBytes[], deflatedBytes[], compressedBytes[];
        buf.setLength(0);
        dump(buf);

        try {
            inflatedBytes = buf.toString().getBytes("UTF8");
        }
        catch (UnsupportedEncodingException e) {
            inflatedBytes = buf.toString().getBytes();
        }

        // Output is capped at the input length; if deflate would need more, deflatedSize fills the
        // buffer and fails the 75% check below.
        deflatedBytes = new byte[inflatedBytes.length];

        Deflater deflator = new Deflater(Deflater.BEST_COMPRESSION);

        deflator.setInput(inflatedBytes);
        deflator.finish();

        int deflatedSize = deflator.deflate(deflatedBytes);
        deflator.end();

        /*  Only use deflated if it is < 75% of inflated size.  */
        if (deflatedSize * 4 < inflatedBytes.length * 3) {
            compressedBytes = new byte[deflatedSize];
            System.arraycopy(deflatedBytes, 0, compressedBytes, 0, deflatedSize);

            String base64Bytes = Base64.encode(compressedBytes);
            attr = new Item(COMPRESSION,
                Integer.toString(inflatedBytes.length));
            list.add(attr);

            attr = new Item(GROUPS, base64Bytes);
            list.add(attr);
        }
        else {
            attr = new Item(COMPRESSION, "0");
            list.add(attr);

            attr = new Item(GROUPS, buf.toString());
            list.add(attr);
        }

        return list;
    }

/**
 * Return the name of this WebtopGroupContainer.
 *
 * @return the name of this WebtopGroupContainer
 * @see #setName
 */
    public String getName () {
        return m_Name;
    }

/**
 * Set the name for this WebtopGroupContainer.
 *
 * @param name the name for this WebtopGroupContainer
 * @see #getName
 * @see #m_Name
 */
    public void setName ( String name ) {
        m_Name = name;
    }

    private boolean load ( IResponse body ) {
        boolean loaded = false;

        String contents = null;
        String encoding = null;
        int inflatedLength = 0;

        if (body != null) {
            contents = body.getAttribute(GROUPS)[0];
            encoding = body.getAttribute(COMPRESSION)[0];

            if (contents != null) {
                if (encoding != null) {
                    try {
                        // A missing or unparsable length counts as 0, so the contents are then
                        // treated as plain text.
                        inflatedLength = Integer.parseInt(encoding);
                    }
                    catch (NumberFormatException e) {
                    }
                }

                if (inflatedLength > 0) {
                    byte deflatedBytes[] = Base64.decode(contents);
                    byte inflatedBytes[] = new byte[inflatedLength];

                    Inflater inflater = new Inflater();
                    inflater.setInput(deflatedBytes);

                    try {
                        // A stored length shorter than the real data truncates output; on bad
                        // deflate data the Base64 text itself is loaded and yields no groups.
                        inflater.inflate(inflatedBytes);

                        try {
                            contents = new String(inflatedBytes, "UTF8");
                        }
                        catch (UnsupportedEncodingException e) {
                            contents = new String(inflatedBytes);
                        }
                    }
                    catch (DataFormatException e) {
                    }
                    finally {
                        inflater.end();
                    }
                }

                load(contents);

                // The default group is applied after the groups, since load(String) has just
                // replaced it with a fresh one.
                contents = body.getAttribute(DEFAULT_GROUP)[0];

                if (contents != null) {
                    m_DefaultGroup.load(contents);
                }

                loaded = true;
            }
        }

        return loaded;
    }

/**
 * Return this <code>WebtopGroupContainer</code>'s <tt>default group</tt>.
 *
 * @return this <code>WebtopGroupContainer</code>'s <tt>default group</tt>
 * @see #m_DefaultGroup
 */
    public WebtopGroup getDefaultGroup () {
    	return m_DefaultGroup;
    }

    public boolean getValid () {
        return m_valid;
    }

    public void setValid ( boolean valid ) {
        m_valid = valid;
    }

    /**
     * Return the Vector of Groups
     *
     * @return this <code>WebtopGroupContainer</code>'s <tt>Groups Vector</tt>
     */
    public Vector<WebtopGroup> getGroups () {
        // Returns the live vector, so changes made through it skip the stamp.
        return m_Container;
    }

    public WebtopGroup getGroupById ( int id ) {
        WebtopGroup group;

        for (Iterator<WebtopGroup> iter = m_Container.iterator(); iter.hasNext();) {
            group = iter.next();

            if (group.getId() == id) {
				return group;
			}
        }

        return null;
    }

    public WebtopGroup removeGroupById ( int id ) {
        WebtopGroup group;

        for (Iterator<WebtopGroup> iter = m_Container.iterator(); iter.hasNext();) {
            group = iter.next();

            if (group.getId() == id) {
            	// Returning right after remove keeps the iterator from being used on the changed
            	// vector.
            	if(m_Container.remove(group)){
            		return group;
            	}
			}
        }

        return null;
    }

/**
 * Discard any existing default group and create a new one.
 *
 * @see #m_DefaultGroup
 */
    private void newDefaultGroup () {
        m_DefaultGroup = new WebtopGroup(DEFAULT_GROUP_NAME, true, true);
    }
}
