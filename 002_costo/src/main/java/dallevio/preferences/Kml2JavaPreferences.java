package dallevio.preferences;

import dallevio.Activator;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page
 * that is contributed to the Preferences dialog. By 
 * subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows
 * us to create a page that is small and knows how to 
 * save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They
 * are stored in the preference store that belongs to
 * the main plug-in class. That way, preferences can
 * be accessed directly via the preference store.
 */

public class Kml2JavaPreferences extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public Kml2JavaPreferences() {
		super(GRID);
		// Uses the plug-in's own store, so saved values can be read elsewhere by their
		// PreferenceConstants key.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("Java code generation preferences");		
	}

	@Override
	public void createFieldEditors() {
		
        // The "&" marks G as the keyboard mnemonic. The value is stored under
        // P_GENERATE_GUI_MONITOR.
        addField(
                new BooleanFieldEditor(
                        PreferenceConstants.P_GENERATE_GUI_MONITOR,
                        "&Generate Additional GUI Monitoring Code",
                        getFieldEditorParent()));

	}

	@Override
	public void init(IWorkbench workbench) {
	
		
	}
	

}
