/*
 * Preference page that edits two values in the plugin's preference store in a grid layout: a
 * checkbox choosing the default library and a directory chooser for a custom library. Field
 * editors load and save their values under the PreferenceConstants keys.
 */
package obnonix.ui.preferences;

import obnonix.ui.Activator;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CostoPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public CostoPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("General COSTO preferences");
	}
	
	@Override
	public void createFieldEditors() {
		// The key ties this checkbox to the stored value, and '&' marks the keyboard mnemonic
		// letter.
		addField(new BooleanFieldEditor(PreferenceConstants.P_DEFAULT_LIB, "&Use default library", getFieldEditorParent()));
		addField(new DirectoryFieldEditor(PreferenceConstants.P_CUSTOM_LIB_PATH, "&Library directory:", getFieldEditorParent()));
	}

	@Override
	public void init(IWorkbench workbench) {}

	@Override
	protected void performApply(){
		super.performApply();
	}
	
	
}
