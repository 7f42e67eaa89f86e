/*
 * Acts as the plug-in's shared instance, holding state that editors and the builder reach through
 * getDefault. On start it loads editor templates from a properties resource in another bundle,
 * expands references between them, and instantiates component listeners contributed through the
 * extension registry. It builds a fresh ComponentFactory on request, configured either with a
 * bundled DEFAULT library or with a custom library path from preferences. It also keeps a cache of
 * loaded components keyed by file path, and sends a change of the current component to every
 * registered listener.
 */
package obnonix.ui;

import costo.graph.Component;
import costo.graph.ComponentFactory;
import costo.graph.CostoLibrary;

import obnonix.ui.editorstest.SimpleTemplate;
import obnonix.ui.interfaces.IComponentListener;
import obnonix.ui.preferences.PreferenceConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "obnonix.ui";

	// The shared instance
	private static Activator plugin;
	
	/**
	 * Filled by the builder through put and read through get. Entries are replaced per key but
	 * never removed.
	 */
	private HashMap<String, Component> loadedComponentsByPath= new HashMap<String, Component>();
	
	/**
	 * Assigned once during start. It is sorted and its values have already had their $references
	 * expanded.
	 */
	private ArrayList<SimpleTemplate> templates;
	/**
	 * Bundled default library, built lazily on the first setObnoNix call that uses it and then
	 * shared by later factories. If loading throws, it stays null and the next call tries again.
	 */
	private CostoLibrary obnonix;
	private Component currentComponent;
	
	/**
	 * Listeners are notified in the order the extension registry returned them.
	 */
	private List<IComponentListener> componentListeners= new ArrayList<IComponentListener>();
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Templates are built before the shared instance is published, so getTemplates never
		// returns null through getDefault.
		createTemplates();
		plugin = this;
		
		
		IConfigurationElement[] elems = Platform.getExtensionRegistry().getConfigurationElementsFor(
                "DALBEVO.componentViewer");
		for (IConfigurationElement elem : elems) {
		    // A contribution whose class is not an IComponentListener throws ClassCastException
		    // here, which aborts start.
		    componentListeners.add((IComponentListener) elem.createExecutableExtension("class"));
		}
	}

	
	/**
	 * The image is cached in the plug-in image registry under its relative path, so repeated calls
	 * return the same Image instance.
	 */
	public Image getIcon(String relativeURL)
	{
		Image image= plugin.getImageRegistry().get(relativeURL);
		if(image == null)
		{
			Bundle myB = plugin.getBundle();
			URL imageURL = myB.getEntry(relativeURL);
			ImageDescriptor descriptor = ImageDescriptor.createFromURL(imageURL);
			image= descriptor.createImage();
			plugin.getImageRegistry().put(relativeURL, image);
		}
		return image;
	}
	
	/**
	 * With the default-library preference set, the shared library becomes the starting library and
	 * loadDefaultLibrary receives null. Otherwise the custom path gets a separator appended, for
	 * example "/libs" becomes "/libs/" on Unix.
	 */
	public void setObnoNix(ComponentFactory cf)
	{
		String libpath= null;
		
		IPreferenceStore myps = Activator.getDefault().getPreferenceStore();
		boolean useDefaultLibrary = myps.getBoolean(PreferenceConstants.P_DEFAULT_LIB);
		
		if (useDefaultLibrary) {
			if (obnonix == null) {
				try {
					//DEFAULT LIB
					URL typesurl, functionsurl, constantsurl;
					typesurl = Platform.getBundle("OBNONIX_PLUGIN_CORE").getEntry("/kmllibs/DEFAULT/types.klt");
					functionsurl = Platform.getBundle("OBNONIX_PLUGIN_CORE").getEntry("/kmllibs/DEFAULT/functions.klf");
					constantsurl = Platform.getBundle("OBNONIX_PLUGIN_CORE").getEntry("/kmllibs/DEFAULT/constants.klc");

					InputStream types=null, functions=null, constants=null;
					try {
						// A missing entry leaves its stream null, and CostoLibrary receives null
						// for that part.
						if(typesurl!=null)
							types= typesurl.openStream();
						if(functionsurl!=null)
							functions= functionsurl.openStream();
						if(constantsurl!=null)
							constants= constantsurl.openStream();

						obnonix= new CostoLibrary(cf, "DEFAULT", types, functions, constants);
					} finally {
						if(types!=null)
							types.close();
						if(functions!=null)
							functions.close();
						if(constants!=null)
							constants.close();
					}
				} catch (Exception e) {
					// Failure is only printed, so setStartingLibrary below may receive null.
					e.printStackTrace();
				}
			}
			cf.setStartingLibrary(obnonix);
		}
		else {
			libpath= this.getDefault().getPreferenceStore().getString(PreferenceConstants.P_CUSTOM_LIB_PATH)+File.separator;
		}
		cf.loadDefaultLibrary(libpath);
	}
	
	/**
	 * Each call returns a new factory, initialized before its library and spec directory are set.
	 */
	public ComponentFactory getComponentFactory(String abspath) throws IOException
	{
		ComponentFactory cf= new ComponentFactory();
		cf.init();
		setObnoNix(cf);
		cf.setAbsSpecDir(abspath);
		return cf;
	}
		
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Returns the message bundle which contains user 
	 * messages.  
	 *
	 * @return the message bundle
	 */
	public ResourceBundle getResourceBundle() {
		return ResourceBundle.getBundle("obnonix.ui.messages");
	}
	
	private void createTemplates()
	{
		// Each property key has its digits removed and is split on "_", and every piece becomes a
		// template prefix with the same text. For example, key "if2_when" gives prefixes "if" and
		// "when". Text "Loop@for x" gives description "Loop" and value "for x". Text without '@'
		// serves as both.
		Properties textTemplates= new Properties();
		HashSet<SimpleTemplate> uniquetemps= new HashSet<SimpleTemplate>();
		try {
			InputStream templatesStream= Platform.getBundle("DALBEVO").getEntry("/resources/templates.txt").openStream();
			try {
				textTemplates.load(templatesStream);
			} finally {
				templatesStream.close();
			}
			Set<Entry<Object, Object>> entries= textTemplates.entrySet();
			for(Entry<Object,Object> entry: entries) {
				String prefix= entry.getKey().toString();
				prefix= prefix.replaceAll("\\d", "");
				String[] prefixes= prefix.split("_");
				for(String pref: prefixes) {
					String description= entry.getValue().toString();
					int atIndex= description.indexOf('@');
					String value;
					if(atIndex!=-1) {
						value= description.substring(atIndex+1);
						description= description.substring(0, atIndex);
					}
					else
						value= description;
					uniquetemps.add(new SimpleTemplate(pref, description, value));
				}
			}
		}
		catch (IOException e1) {
			// On a read failure the set may be empty or partial, but templates is still assigned.
			e1.printStackTrace();
		}
		templates= sortedList(uniquetemps);
		expanseTemplates();
	}
	
	private ArrayList<SimpleTemplate> sortedList(Set<SimpleTemplate> set) {
		ArrayList<SimpleTemplate> names= new ArrayList<SimpleTemplate>();
		names.addAll(set);
		Collections.sort(names);
		return names;
	}
	
	/**
	 * Replaces each "$name" in a value with the value of the first template whose prefix is name.
	 * An unknown name is replaced by an empty string. The name ends at the next space, which is
	 * kept: "a $b c" with b="x" gives "a x c". A "$" with no later space makes substring throw,
	 * which ends expansion of that template.
	 */
	private void expanseTemplates() {
		for(SimpleTemplate st: templates) {
			String value= st.getTemplateValue();
			int i;
			while((i= value.indexOf("$"))!=-1) {
				try {
					int endname= st.getTemplateValue().indexOf(" ", i);
					String templatename= st.getTemplateValue().substring(i+1, endname);
					String templatevalue= "";
					for(SimpleTemplate each: templates)
						if(each.getTemplatePrefix().equals(templatename)) {
							templatevalue= each.getTemplateValue();
							break;
						}
					value= value.substring(0, i)+templatevalue+value.substring(endname);
					st.setTemplateValue(value);
				}
				catch(Exception e) {
					break;}
			}
		}
	}

	public ArrayList<SimpleTemplate> getTemplates() {
		return templates;
	}

	public Component get(Object key) {
		return loadedComponentsByPath.get(key);
	}

	public Component put(String key, Component value) {
		return loadedComponentsByPath.put(key, value);
	}

	/**
	 * Listeners are called synchronously on the caller's thread.
	 */
	public void setCurrentComponent(Component currentComponent) {
		this.currentComponent = currentComponent;
		for(IComponentListener compL : componentListeners) {
			compL.componentChanged(currentComponent);
		}
	}

	
	
}
