/*
 * Declares lowercase string names for form-field properties such as prompt, size and label. TYPE
 * and SIZE repeat both the names and the values used in IAttributeNames.
 */
package com.lorranix.tta.webservices;

public interface IConstantsGUI {

	public static final String CONFIRM = "confirm";
	
	public static final String PROMPT = "prompt";

	public static final String READONLY = "readonly";

	public static final String TYPE = "type";

	public static final String ENCODED = "encoded";

	public static final String VALUE = "value";

	public static final String MAXLENGTH = "maxlength";
	
	public static final String SIZE = "size";

	public static final String LABEL = "label";	

}
