/*
 * String keys under which plug-in preferences are stored; the GUI monitor key backs the preference
 * page's boolean field.
 */
package dallevio.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {

	public static final String P_PATH = "pathPreference";

	public static final String P_GENERATE_GUI_MONITOR = "generateGUIMonitor";

	public static final String P_CHOICE = "choicePreference";

	public static final String P_STRING = "stringPreference";

}
