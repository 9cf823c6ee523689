/*
 * Holds one event's helper id, function name and two attribute maps; the shorter constructors
 * delegate to the full one with fresh empty maps, and getFrame and toString read only the main
 * attribute map.
 */
package com.lorranix.tta.webservices.client.events;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Bean to hold information for events coming from the WSV. 
 */
public class WSVEvent {
	private String helperid;
	private String function;
	private Map<String, String> m_desiredAttributes;
	private Map<String, String> m_attr;
	
	public WSVEvent(String helperId, String function, Map<String, String>attributes, Map<String, String> desiredAttrs) {
		if (helperId != null) {
			helperid = helperId;
		}
		this.function = function;
		m_attr = attributes;
		m_desiredAttributes = desiredAttrs;
	}
	
	public WSVEvent(String helperId, String function) {
		
		this(helperId, function, new HashMap(), new HashMap());
	}
	
	public WSVEvent(String helperId, String function, Map<String, String> attributes) {
		this(helperId, function, attributes, new HashMap());
	}

 	public String getHelperId() {
 		return helperid;
 	}
 	
 	public String getFunction() {
 		return function;
 	}
	
	/**
	 * Returns null both when the key is absent and when it maps to null.
	 */
	public String getFrame() {
		if (m_attr.containsKey("frame")) {
			return m_attr.get("frame");
		}
		return null;
	}

 	public String toString() {
 		StringBuilder buf = new StringBuilder();
 		buf.append("Event Helper: ");
 		buf.append(helperid).append("\n");
 		buf.append("Function: ");
 		buf.append(function).append("\n");
 		buf.append("Attributes: ").append("\n");
 		// The desired-attributes map is not printed; entries come in the map's own iteration
 		// order, one key : value pair per line.
 		Iterator<Map.Entry<String, String>> it = m_attr.entrySet().iterator();
 		while (it.hasNext()) {
 			Map.Entry<String, String> pairs = it.next();
 			buf.append(pairs.getKey()).append(" : ").append(pairs.getValue()).append("\n");
 		}
 		return buf.toString();
 	}

	/**
	 * Returns the map passed to the constructor itself, so changes made through it affect this
	 * event.
	 */
	public Map<String, String> getAttr() {
		return m_attr;
	}
}
