/*
 * Keys for preference values; the first two are the ones edited on the COSTO preference page.
 */
package obnonix.ui.preferences;

public class PreferenceConstants {
	
	public static final String P_CUSTOM_LIB_PATH = "customLibraryPath";
	public static final String P_DEFAULT_LIB = "defaultLibrary";
	
	public static final String P_CHOICE = "choicePreference";
	public static final String P_STRING = "stringPreference";
}
