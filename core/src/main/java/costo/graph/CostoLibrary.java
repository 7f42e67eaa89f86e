package costo.graph;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import costo.graph.expressions.KmlSignature;
import costo.graph.types.CostoType;
import costo.graph.visitors.KmlElementAbstractVisitor;

/** A library: types.klt, functions.klf and constants.klc of a folder (or of three streams). */
public class CostoLibrary extends KmlElement {

	/**
	 * The order matches the kind index given to readLibrary (0 types, 1 functions, 2 constants).
	 * Types are read first so that functions and constants can name them.
	 */
	private static final String[] FILES = { "types.klt", "functions.klf", "constants.klc" };

	private String name;
	private String filePath;
	private Map<String, CostoType> types = new LinkedHashMap<String, CostoType>();
	private Map<String, Variable> constants = new LinkedHashMap<String, Variable>();
	private ArrayList<KmlSignature> functions = new ArrayList<KmlSignature>();

	/** any stream may be null */
	public CostoLibrary(ComponentFactory cf, String name, InputStream types, InputStream functions, InputStream constants)
			throws IOException {
		this.name = name;
		InputStream[] in = { types, functions, constants };
		// A library built from streams has no folder, so filePath stays null.
		for (int k = 0; k < FILES.length; k++)
			if (in[k] != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The stream is read to its end here, and closing it is left to the caller.
				in[k].transferTo(out);
				// Each file gets its own parser. Because the parser calls use(this), it sees the
				// types that earlier files have already added.
				new KmlParser(cf, name + "/" + FILES[k], out.toString(StandardCharsets.UTF_8)).readLibrary(this, k);
			}
	}

	/** the folder name of cf's spec directory; errors go to cf's logger */
	public CostoLibrary(String name, ComponentFactory cf) throws IOException {
		this(name, cf, new File(cf.getAbsSpecDir(), name));
	}

	CostoLibrary(String name, ComponentFactory cf, File folder) throws IOException {
		this.name = name;
		this.filePath = folder.getAbsolutePath();
		for (int k = 0; k < FILES.length; k++) {
			File f = new File(folder, FILES[k]);
			// Missing files are skipped and leave that part of the library empty.
			if (f.isFile())
				new KmlParser(cf, f.getAbsolutePath(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
						.readLibrary(this, k);
		}
	}

	public void accept(KmlElementAbstractVisitor v) {
		v.visit(this);
	}

	public String getName() {
		return name;
	}

	/** the folder; its mapping file is getFilePath() + ".javamapping" */
	public String getFilePath() {
		return filePath;
	}

	public Map<String, CostoType> getTypes() {
		return types;
	}

	public Map<String, Variable> getConstants() {
		return constants;
	}

	public ArrayList<KmlSignature> getFunctions() {
		return functions;
	}

	/**
	 * Returns the same list as getFunctions, so a change made through either one shows in both.
	 */
	public ArrayList<KmlSignature> getAllFunctions() {
		return functions;
	}
}
