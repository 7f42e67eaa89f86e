package dallevio;

import freemarker.cache.TemplateLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * A Template loader that knows how to load templates from a plug-in
 *
 */
public class PluginTemplateLoader implements TemplateLoader {
	
	HashMap<String,Reader> templates = new HashMap<String, Reader>();
	String plugin_id;
	
	public PluginTemplateLoader(String pluginId) {
		this.plugin_id = pluginId;
	}

	public void closeTemplateSource(Object templateSource) throws IOException {
		

	}

	public Object findTemplateSource(String name) throws IOException {
		try {

			if (templates.get(name) != null)
				return name;
			Bundle bundle = Platform.getBundle(plugin_id);
			URL entry = bundle.getEntry("/templates/"+name);
			if (entry == null)
				return null;
			InputStream templatesStream = entry.openStream();
			templates.put(name, new InputStreamReader(templatesStream));
			
			return name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public long getLastModified(Object templateSource) {
		return 0;
	}

	public Reader getReader(Object templateSource, String encoding)
			throws IOException {
		try {
			Bundle bundle = Platform.getBundle(plugin_id);
			
			URL entry = bundle.getEntry("/templates/"+templateSource);
			
			if (entry == null)
				return templates.get(templateSource);
			
			InputStream templatesStream = entry.openStream();		
			return new InputStreamReader(templatesStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return templates.get(templateSource);
	}

}
