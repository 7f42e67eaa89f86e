package drasaro;

import freemarker.template.Configuration;
import freemarker.template.Template;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin
{

	// The plug-in ID
	public static final String	PLUGIN_ID	= "DRASARO";	//$NON-NLS-1$

	// The shared instance
	private static Activator	plugin;

	// freemarker config
	private Configuration freemarkerconfig;

	// default component template
	private Template testComponentTemplate;

	/**
	 * The constructor
	 */
	public Activator()
	{
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.plugin.AbstractUIPlugin#start(org.osgi.framework
	 * .BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;

		// Init freemarker
		freemarkerconfig = new Configuration();
		// The relative path "templates" resolves against this class's package, so templates are
		// loaded from a "templates" folder next to it on the classpath.
		freemarkerconfig.setClassForTemplateLoading(getClass(), "templates");
		// The template is loaded once at start. If the file is missing, getTemplate throws and the
		// plug-in fails to start.
		testComponentTemplate = freemarkerconfig.getTemplate("KmlTestComponenttemplate.ftl");
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.plugin.AbstractUIPlugin#stop(org.osgi.framework
	 * .BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception
	{
		// The instance is cleared before super.stop, so getDefault returns null once shutdown
		// begins.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault()
	{
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path)
	{
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Returns null until start has loaded the template.
	 */
	public Template getTestComponentTemplate()
	{
		return testComponentTemplate;
	}

}
