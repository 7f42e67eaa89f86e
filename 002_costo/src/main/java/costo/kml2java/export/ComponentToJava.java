/*
 * Turns the template data models gathered by a ComponentJavaContextCreatorVisitor into Java source
 * files by rendering FreeMarker templates. exportComponent walks the visitor's groups in a fixed
 * order: components first, then library types, services, promoted services, LTS, structs and
 * enums. Each group goes through generate, which renders one template per hash into
 * currentDir/<prefix><name>.java. The shared currentDir field decides where every file lands, so
 * setCurrentDir should be called before exporting. The two lib map generators switch currentDir to
 * srcdir/mylib for their own output and then switch it back.
 */
package costo.kml2java.export;

import costo.graph.Component;

import dallevio.Activator;
import dallevio.preferences.PreferenceConstants;

import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.SimpleHash;
import freemarker.template.Template;
import freemarker.template.TemplateBooleanModel;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class ComponentToJava {
	private boolean consoleOutput = false;
	/**
	 * Field initializers run before the constructor body, so the loader from the plugin Activator
	 * is already set when the constructor gives it to config.
	 */
	private TemplateLoader loader = Activator.getDefault().getTemplateLoader();
	private Configuration config; 
	/**
	 * With the empty default, getWriter builds the path "" + separator + "Foo.java", which on Unix
	 * is "/Foo.java".
	 */
	private String currentDir="";
	private	String srcdir="";
	
	private Component component;
	public ComponentToJava(Component aComponent) {
		super();
		this.component = aComponent;
		config = new Configuration();
		config.setTemplateLoader(loader);
	}

	/**
	 * mkdirs also creates any missing parent directories, so a nested output path works on first
	 * use.
	 */
	public void setCurrentDir(String dir){
		this.currentDir=dir;
		File f= new File(dir);
		f.mkdirs();
	}

	public void exportComponent(ComponentJavaContextCreatorVisitor visitor) throws IOException, TemplateException {
		for (SimpleHash compHash : visitor.getComponentClassRoots()) {
			generate(compHash,"componenttemplate.ftl");
			// The visitor must store a boolean model under "appli" for every component hash; a
			// missing key makes the cast see null and throw a NullPointerException.
			if (((TemplateBooleanModel)compHash.get("appli")).getAsBoolean()){
				// The prefix only changes the file name: a component named Foo gives
				// APPLICATION_Foo.java, rendered from the same data model.
				generate(compHash,"applilaunchtemplate.ftl","APPLICATION_");
				if (Activator.getDefault().getPreferenceStore()
						.getBoolean(PreferenceConstants.P_GENERATE_GUI_MONITOR)){
					generate(compHash,"guiapplilaunchtemplate.ftl", "MONITORED_APPLICATION_");
				}		
			}
			if (((TemplateBooleanModel)compHash.get("appliTest")).getAsBoolean()){
				List<String> imports=new ArrayList<String>();
				imports.add("costo.kml2java.framework.test.ServiceEvolutionValidator");
				// One hash feeds both launcher templates, with only "name" replaced between them;
				// package_lib matches the "mylib" package that the lib map classes are written
				// into.
				SimpleHash launcherHash = new SimpleHash();

				// this is the path where to find the xml file
				String xml_path = component.getFactory().getAbsSpecDir()+"/data/data.xml";

				String package_lib = "mylib";

				launcherHash.put("xml_path", xml_path);
				launcherHash.put("package_lib", package_lib);
				launcherHash.put("package", compHash.get("package"));
				launcherHash.put("imports", imports);
				launcherHash.put("name", "Launcher" + compHash.get("name"));
				launcherHash.put("class_lib", "PlatoonTestlibMap");
				launcherHash.put("component_class_name", compHash.get("name"));

				generate(launcherHash,"comp_tests_launcher.ftl");

				System.out.println("GENERATING MUTANT FILE");
				// Replacing "name" sends the second template's output to MutationFoo.java next to
				// LauncherFoo.java.
				launcherHash.put("name", "Mutation" + compHash.get("name"));

				generate(launcherHash,"mutant_tests_launcher.ftl");

				generateTestLibMapClass(compHash);
				generateLibMapClass(compHash);
			}
		}
		// These loops run once per export, whatever the appli and appliTest flags of the
		// components were.
		for (SimpleHash libHash : visitor.getLibClassRoots()) {
			generate(libHash,"typetemplate.ftl");
		}
		for (SimpleHash servHash : visitor.getServicesClassRoots()) {
			generate(servHash,"servicetemplate.ftl");
		}			
		for (SimpleHash servHash : visitor.getPromotedServicesClassRoots()) {
			generate(servHash,"promotedservicetemplate.ftl");
		}			
		for (SimpleHash ltsHash : visitor.getLtsClassRoots()) {
			generate(ltsHash,"ltstemplate.ftl");				
		}
		for (SimpleHash structHash : visitor.getStructClassRoots()) {
			generate(structHash,"typetemplate.ftl");				
		}
		for (SimpleHash enumHash : visitor.getEnumClassRoots()) {
			generate(enumHash,"enumtemplate.ftl");				
		}
	}

	private void generate(SimpleHash dataModel, String templatename) throws IOException, TemplateException {
		this.generate(dataModel, templatename, "");
	}

	private void generate(SimpleHash dataModel, String templatename, String prefix) throws IOException, TemplateException {
		Template tempmodel = config.getTemplate(templatename);
		// When writing to the console, System.out is not closed in the finally block, so later
		// output still works.
		Writer out = consoleOutput ? 
				new OutputStreamWriter(System.out)
				: getWriter(prefix+dataModel.get("name").toString());
		try {
			tempmodel.process(dataModel, out);
		} finally {
			if (!consoleOutput)
				out.close();
		}
	}

	private Writer getWriter(String className) throws IOException {
		// FileWriter replaces any existing file of the same name and writes in the platform's
		// default charset.
		return new FileWriter(currentDir + File.separator + className  + ".java");
	}

	public void generateTestLibMapClass(SimpleHash compHash) throws IOException, TemplateException {
		List<String> imports=new ArrayList<String>();
		imports.add("costo.kml2java.framework.IProvidedService");
		SimpleHash libMapHash = new SimpleHash();
		libMapHash.put("package", "mylib");
		libMapHash.put("imports", imports);
		libMapHash.put("name", "PlatoonTestlibMap");

		// generate reads the currentDir field, so its value is saved here and restored after
		// rendering, or before throwing if the directory cannot be made.
		String curdir = currentDir;
		currentDir=srcdir+File.separator+"mylib";
		File dir=new File(currentDir);

		if (!dir.isDirectory()){
			// mkdir creates only the last directory level, so srcdir itself must already exist;
			// with srcdir empty the target is /mylib.
			if (!dir.mkdir()){
				currentDir=curdir;
				throw new IOException("Cannot create the directory " + dir);
			}
		}
		generate(libMapHash,"comp_test_lib_map.ftl");
		currentDir=curdir;
	}

	/**
	 * Same steps as generateTestLibMapClass, but it writes PlatoonlibMap.java from
	 * comp_lib_map.ftl.
	 */
	public void generateLibMapClass(SimpleHash compHash) throws IOException, TemplateException {
		List<String> imports=new ArrayList<String>();
		imports.add("costo.kml2java.framework.IProvidedService");
		SimpleHash libMapHash = new SimpleHash();
		libMapHash.put("package", "mylib");
		libMapHash.put("imports", imports);
		libMapHash.put("name", "PlatoonlibMap");

		String curdir = currentDir;
		currentDir=srcdir+File.separator+"mylib";
		File dir=new File(currentDir);

		if (!dir.isDirectory()){
			if (!dir.mkdir()){
				currentDir=curdir;
				throw new IOException("Cannot create the directory " + dir);
			}
		}
		generate(libMapHash,"comp_lib_map.ftl");
		currentDir=curdir;
	}

	/**
	 * @param srcdir the srcdir to set
	 */
	public void setSrcdir(String srcdir) {
		this.srcdir = srcdir;
	}
}
