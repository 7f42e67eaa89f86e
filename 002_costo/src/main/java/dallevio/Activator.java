package dallevio;

import freemarker.cache.TemplateLoader;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "DALLEVIO";

	// The shared instance
	private static Activator plugin;

	public Activator() {
		plugin = this;
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * The loader of the Java export templates, under /templates/ in this plug-in
	 */
	public TemplateLoader getTemplateLoader() {
		return new PluginTemplateLoader(PLUGIN_ID);
	}
}
