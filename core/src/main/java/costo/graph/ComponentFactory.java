package costo.graph;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import costo.checks.errorLogger.KmlLogger;
import costo.graph.expressions.KmlExpression;

/**
 * Reads components (.kcp, .kti) and libraries of a spec directory; errors go to its logger.
 */
public class ComponentFactory {

	/**
	 * init replaces the logger, so an object that kept the old one sees none of the later errors.
	 */
	private KmlLogger logger = new KmlLogger();
	private String absSpecDir;
	private CostoLibrary startingLibrary;
	private HashMap<String, Component> components = new HashMap<String, Component>();
	private HashMap<String, CostoLibrary> libraries = new HashMap<String, CostoLibrary>();
	/**
	 * How deep the current read is nested. Only a call made at depth 0 runs init, so component
	 * types loaded during a read share its caches and logger.
	 */
	private int depth;

	public ComponentFactory() {
	}

	public ComponentFactory(Object unused, String absSpecDir) {
		this.absSpecDir = absSpecDir;
	}

	/** forgets the components and libraries read so far and their errors */
	public void init() {
		logger = new KmlLogger();
		components.clear();
		libraries.clear();
	}

	public void setStartingLibrary(CostoLibrary lib) {
		startingLibrary = lib;
	}

	/** null keeps the starting library; else reads libPath/DEFAULT/ when it exists; else the class-path copy */
	public void loadDefaultLibrary(String libPath) {
		File dir = libPath == null ? null : new File(libPath, "DEFAULT");
		if (dir != null && dir.isDirectory())
			try {
				startingLibrary = new CostoLibrary("DEFAULT", this, dir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		// A library already set, for example through setStartingLibrary, is kept. The class path
		// is used only when no folder was read and none was set.
		if (startingLibrary == null)
			loadObnonix();
	}

	/** reads DEFAULT from /kmllibs/DEFAULT/ of the class path */
	public void loadObnonix() {
		try {
			startingLibrary = readClassPathLibrary("DEFAULT");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** the COSTO library of /kmllibs/name/ of the class path; its files are closed once read */
	private CostoLibrary readClassPathLibrary(String name) throws IOException {
		// A missing resource gives a null stream, and CostoLibrary skips it, so that part of the
		// library stays empty.
		InputStream[] in = { getClass().getResourceAsStream("/kmllibs/" + name + "/types.klt"),
				getClass().getResourceAsStream("/kmllibs/" + name + "/functions.klf"),
				getClass().getResourceAsStream("/kmllibs/" + name + "/constants.klc") };
		try {
			return new CostoLibrary(this, name, in[0], in[1], in[2]);
		} finally {
			// The streams are closed in finally, so they are closed even when parsing throws.
			for (InputStream s : in)
				if (s != null)
					s.close();
		}
	}

	CostoLibrary getDefaultLibrary() {
		if (startingLibrary == null)
			loadObnonix();
		return startingLibrary;
	}

	/** the library folder name of the spec directory, else the COSTO library of /kmllibs/name/, read once; null when there is none */
	CostoLibrary getLibrary(String name) {
		CostoLibrary lib = libraries.get(name);
		try {
			// A folder of the spec directory wins over the class-path copy. A class-path library
			// is recognized by its functions.klf alone.
			if (lib == null && new File(absSpecDir, name).isDirectory())
				lib = new CostoLibrary(name, this);
			else if (lib == null && getClass().getResource("/kmllibs/" + name + "/functions.klf") != null)
				lib = readClassPathLibrary(name);
		} catch (IOException e) {
			logger.log("cannot read library " + name + ": " + e.getMessage(), null, KmlParser.TYPE, 0, 0,
					new File(absSpecDir, name).getPath());
		}
		// Only libraries that were found are cached, so an unknown name is looked up again on
		// every request.
		if (lib != null)
			libraries.put(name, lib);
		return lib;
	}

	public void setAbsSpecDir(String dir) {
		this.absSpecDir = dir;
	}

	public String getAbsSpecDir() {
		return absSpecDir;
	}

	/** the errors of the last load and of the library checks */
	public KmlLogger getLogger() {
		return logger;
	}

	/** fileName (X.kcp or X.kti) of the spec directory; null when it cannot be read */
	public Component getComponent(String fileName) {
		if (depth == 0)
			init();
		// The cache can return a component that is still being read. loading() registers it before
		// its sections are parsed.
		Component c = components.get(fileName);
		if (c != null)
			return c;
		File f = new File(absSpecDir, fileName);
		try {
			return read(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), f.getAbsolutePath(), fileName);
		} catch (IOException e) {
			// A file that cannot be read gives null and logs nothing.
			return null;
		}
	}

	/** the component type typeName, read from <typeName>.kcp; null when it cannot be loaded */
	public Component loadComponentType(String typeName) {
		// Raising depth keeps the nested getComponent from calling init and clearing the read in
		// progress.
		depth++;
		try {
			return getComponent(typeName + ".kcp");
		} finally {
			depth--;
		}
	}

	/** the text of a component of the spec directory; null when it cannot be read */
	public Component loadComponent(Reader source) {
		if (depth == 0)
			init();
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		try {
			for (int n; (n = source.read(buf)) > 0;)
				sb.append(buf, 0, n);
		} catch (IOException e) {
			return null;
		}
		String text = sb.toString();
		// the header: what comes first, after blanks and comments
		Matcher m = Pattern.compile("(?s)(?:\\s+|#[^\n]*|/\\*.*?\\*/)*+(COMPONENT|APPLICATION|TEST_INTENTION)\\s+(\\w+)").matcher(text);
		String fileName = m.lookingAt() ? m.group(2) + (m.group(1).equals("TEST_INTENTION") ? ".kti" : ".kcp") : null;
		// With no header, both the key and the path are null, so the component is not cached.
		return read(text, fileName == null ? null : new File(absSpecDir, fileName).getAbsolutePath(), fileName);
	}

	private Component read(String text, String path, String key) {
		// Raising depth makes component types loaded from inside the parser reuse the caches
		// instead of resetting them.
		depth++;
		try {
			return new KmlParser(this, path, text).readComponent(key);
		} finally {
			depth--;
		}
	}

	/** called by the reader as soon as the component exists, so that circular compositions end */
	void loading(String key, Component c) {
		if (key != null)
			components.put(key, c);
	}

	/** an expression in the context of the DEFAULT library */
	public KmlExpression loadExpression(String text) {
		// With no file, errors of the expression are logged without a path.
		return new KmlParser(this, null, text).readExpression();
	}

	/** name : Type; ... in the context of the DEFAULT library */
	public ArrayList<Variable> loadVarDecls(String text) {
		return new KmlParser(this, null, text).readVarDecls();
	}
}
