/*
 * Sets the default values in the plug-in preference store; the default-library flag defaults to
 * true.
 */
package obnonix.ui.preferences;

import obnonix.ui.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		Activator.getDefault().getPreferenceStore().setDefault(PreferenceConstants.P_DEFAULT_LIB, true);
	}
}
