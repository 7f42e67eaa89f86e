/*
 * Resolves FreeMarker templates from the "/templates/" folder of the bundle with the given plug-in
 * id. findTemplateSource returns the template name itself as the source object when the entry
 * exists, or null otherwise, and getReader opens that entry in the requested encoding. If no
 * bundle with the id is installed, Platform.getBundle gives null and both lookups fail.
 */
package dallevio;

import freemarker.cache.TemplateLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * A Template loader that knows how to load templates from a plug-in
 *
 */
public class PluginTemplateLoader implements TemplateLoader {
	
	String plugin_id;
	
	public PluginTemplateLoader(String pluginId) {
		this.plugin_id = pluginId;
	}

	public void closeTemplateSource(Object templateSource) throws IOException {
		

	}

	public Object findTemplateSource(String name) throws IOException {
		Bundle bundle = Platform.getBundle(plugin_id);
		URL entry = bundle.getEntry("/templates/"+name);
		if (entry == null)
			return null;
		return name;
	}

	public long getLastModified(Object templateSource) {
		// A constant 0 means the template cache never sees a change in the source.
		return 0;
	}

	public Reader getReader(Object templateSource, String encoding)
			throws IOException {
		Bundle bundle = Platform.getBundle(plugin_id);
		
		URL entry = bundle.getEntry("/templates/"+templateSource);
		
		if (entry == null)
			throw new FileNotFoundException("/templates/"+templateSource);
		
		InputStream templatesStream = entry.openStream();		
		return new InputStreamReader(templatesStream, encoding);
	}

}
