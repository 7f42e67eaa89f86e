/*
 * Builds a test harness for a test intention component through a Swing window, then writes the
 * harness files into a folder named after the intention. The constructor accepts only an intention
 * component, creates that folder and its data subfolder, and lays out the window. The user must
 * run "select" before generating: it picks the component file and the service to test, and it
 * fills the shared static state in TUtile (sut, cut, tcomponents). The generate actions then check
 * links, render FreeMarker templates into files, copy libraries and component files, and write an
 * info file.
 */
package drasaro.chaine;

import costo.graph.Component;
import costo.graph.ComponentFactory;
import costo.graph.ComponentVariable;
import costo.graph.CostoLibrary;
import costo.graph.ServiceIdentifier;
import costo.graph.Variable;

import obnonix.ui.Activator;

import drasaro.utils.JCompositeServSelector;
import drasaro.utils.TestIntentionControlPanel;
import drasaro.utils.TestPerimeterPanel;

import obnonix_plugin_tdata.utils.FrameTestData;

import freemarker.template.Configuration;
import freemarker.template.SimpleHash;
import freemarker.template.Template;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 * Window that drives the harness build; its menu action commands all go through actionPerformed,
 * and most of the working data lives in TUtile static fields rather than in this instance.
 */
public class THarness extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Set only when the constructor receives a component whose isIntention() is true; every folder
	 * and file name below is derived from it.
	 */
	public Component intention = null;
	public Component component = null;
	

	/**
	 * Component chosen from disk by selectCUT; its libraries start the library list in setLinks
	 * and its spec directory is where copyFoldersAndFiles looks for library folders.
	 */
	Component rootCUT;
		
	/**
	 * Bottom panel; it is also handed to TUtile.init, and displayCenter later writes the selected
	 * service label into it through TUtile.
	 */
	private TestPerimeterPanel perimeterPanel;
	/**
	 * Top panel whose input and output variable assignments feed the harness template and the data
	 * file.
	 */
	TestIntentionControlPanel intentionPanel;

	//Menu items
	private JMenuItem itmGenerat = null;
	/**
	 * This item and itmGenerat start disabled and are enabled by select once a component has been
	 * chosen.
	 */
	private JMenuItem itmGeneratOnly = null;
	
	/**
	 * Emptied on every service selection so that tabs from an earlier selection do not remain.
	 */
	protected JTabbedPane tabPanel = new JTabbedPane();
	/**
	 * Rebuilt by setLinks: the visible components that provide or require at least one service,
	 * passed to the harness template as "tcomponents".
	 */
	List<ITComponent> tcomponentsUsed = new ArrayList<>();
	/**
	 * TreeSet, so library names stay sorted and unique; it is never cleared, so names from earlier
	 * generations stay in it.
	 */
	Set<String> costoLibs = new TreeSet<String>();
	
	
	/**
	 * Set by initialize to <intention spec dir>/<intention name>; dataFolder is that path plus
	 * "/data".
	 */
	private String intentionFolder="";
	private String dataFolder="";
	
	/**
	 * Base names of the generated files, prefixed "TH_" and "TESTER_"; ".kcp", ".properties" or
	 * ".info" is added when each file is written.
	 */
	private String thFileName ="";
	private String testerFileName="";
	
	/**
	 * First service picked in the selector dialog; each TComponent built in setComponentsList
	 * receives it.
	 */
	private ServiceIdentifier SelectedService;

	//constructor
	public THarness(Component comp)
	{
		// The UIManager puts change application-wide defaults, so option panes and panels created
		// later, including dialogs from other windows, get the same background.
		this.setBackground(new Color(248, 248, 255));
		UIManager.put("OptionPane.background", new ColorUIResource(248, 248, 255));
		UIManager.put("Panel.background", new ColorUIResource(248, 248, 255));
		
		// Any non-intention or null argument shows an error, and the early return below leaves the
		// frame with no content or menu.
		if(comp != null && comp.isIntention())
		{
			this.intention = comp;
		}
		else
			JOptionPane.showMessageDialog(this,"Can not genearte test harness.\nPlease choose a test intention file.",
					"File type error", JOptionPane.ERROR_MESSAGE);
		
		if(intention == null) return;
		this.initialize();
        
		this.setTitle("Test Harness Creating Process ");     
		getContentPane().setLayout(new BorderLayout());
		
		createNorthInfoZone();
		
		this.setJMenuBar(createMenuBar());
		
			
		// The perimeter panel is created with null here; the label text is filled in later by
		// displayCenter once a service is chosen.
		perimeterPanel = new TestPerimeterPanel(null);
		perimeterPanel.setBackground(new Color(248, 248, 255));
		getContentPane().add(perimeterPanel, BorderLayout.SOUTH);
		
		
		//set Tab Panel
		tabPanel.setBackground(new Color(248, 248, 255));
		getContentPane().add(tabPanel, BorderLayout.CENTER);
		
		this.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
		this.getContentPane().setBackground(new Color(248, 248, 255));
		// Registers this frame, the intention and the perimeter panel in TUtile's static state;
		// displayCenter later reads the panel through TUtile.perimeterPanel.
		TUtile.init(this, intention, perimeterPanel);

	}
	
	/**
	 * Derives names and folders from the intention. For an intention named "Foo", the file names
	 * are TH_Foo and TESTER_Foo, and the folders are <specDir>/Foo and <specDir>/Foo/data.
	 */
	private void initialize()
	{
		thFileName = "TH_"+intention.getName();
		testerFileName = "TESTER_"+ intention.getName();
		String intentionPath= intention.getFactory().getAbsSpecDir();
		intentionFolder = intentionPath 
				+ File.separator + intention.getName() ;
		// mkdir creates only the last level, so the intention spec directory must already exist.
		// If creation fails, an error dialog is shown and dataFolder keeps its initial value; the
		// constructor still goes on to build the window.
		File dir = new File(intentionFolder);
		//if directory exists?
		if (!dir.isDirectory())
			if (! dir.mkdir()){
				JOptionPane.showMessageDialog(this,"Can't create intention directory!\nHarness construction stopped.",
						"Errors", JOptionPane.ERROR_MESSAGE);
				return;
			}		

		dataFolder = intentionFolder + File.separator + "data";
		dir = new File(dataFolder);
		//if directory exists?
		if (!dir.isDirectory())
			if (! dir.mkdir()){
				JOptionPane.showMessageDialog(this,"Can't create data directory!",
						"Errors", JOptionPane.ERROR_MESSAGE);
				return;
			}
		
	}
	
	/**
	 * The panel is also published as TUtile.intentionPanel, which generateTHFile and
	 * generateVariables read.
	 */
	private void createNorthInfoZone(){
		intentionPanel = new TestIntentionControlPanel(intention);
		getContentPane().add(intentionPanel,BorderLayout.NORTH);
		TUtile.intentionPanel = intentionPanel;
	}
	
	/**
	 * Each item's action command is the key that actionPerformed matches on, so renaming a command
	 * means changing both places.
	 */
	protected JMenuBar createMenuBar() {
        
		JMenuBar menuBar;
		JMenu menu;
		JMenuItem menuItem;

		menuBar = new JMenuBar();
		menuBar.setBackground(new Color(248, 248, 255));

		// menu
		menu = new JMenu("Harness");
		menu.setMnemonic(KeyEvent.VK_H);
		menuBar.add(menu);

		menuItem = new JMenuItem("Select Target test");
		menuItem.setMnemonic(KeyEvent.VK_S);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				ActionEvent.ALT_MASK));
		menuItem.setBackground(new Color(248, 248, 255));
		menuItem.setActionCommand("select");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("Check concrete Mappings");
		menuItem.setMnemonic(KeyEvent.VK_C);
		menuItem.setBackground(new Color(248, 248, 255));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
				ActionEvent.ALT_MASK));
		menuItem.setActionCommand("checkMappings");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		
		menuItem = new JMenuItem("Generate and Launch TH ");
		menuItem.setMnemonic(KeyEvent.VK_G);
		menuItem.setBackground(new Color(248, 248, 255));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G,
				ActionEvent.ALT_MASK));
		menuItem.setActionCommand("generate");
		// Disabled at start; select enables both generate items after a component is chosen, so
		// generation cannot run before setLinks has a rootCUT.
		menuItem.setEnabled(false);
		menuItem.addActionListener(this);
		menu.add(menuItem);
		this.itmGenerat = menuItem;
		
		menuItem = new JMenuItem("Generate ");
		menuItem.setMnemonic(KeyEvent.VK_E);
		menuItem.setBackground(new Color(248, 248, 255));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,
				ActionEvent.ALT_MASK));
		menuItem.setActionCommand("generate only");
		menuItem.setEnabled(false);
		menuItem.addActionListener(this);
		menu.add(menuItem);
		this.itmGeneratOnly= menuItem;

		menuItem = new JMenuItem("quit");
		menuItem.setMnemonic(KeyEvent.VK_Q);
		menuItem.setBackground(new Color(248, 248, 255));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				ActionEvent.ALT_MASK));
		menuItem.setActionCommand("quit");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		// Background color changing
		menu.setBackground(new Color(248, 248, 255));

		return menuBar;
        
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the action command string; "checkMappings" matches but runs nothing.
		if ("select".equals(e.getActionCommand())) {			
			select() ;
			return;
		}else if ("quit".equals(e.getActionCommand())) {
			this.dispose();
			return;
		}
		
		else if ("generate".equals(e.getActionCommand())) {	
			generateHarness();			
		}else if ("generate only".equals(e.getActionCommand())) {
			generateHarnessOnly();	
		}
		else if ("checkMappings".equals(e.getActionCommand())) {
			// mappings check does nothing
		}
	}

	/**
	 * Generates every file and then launches the test. Order matters: setLinks fills
	 * tcomponentsUsed, TUtile.assemblies and costoLibs before any template reads them, and the
	 * libs string is built after PLATOONTESTLIB is added.
	 */
	private void generateHarness(){
		this.tcomponentsUsed = new ArrayList<>();
		//set all links
		if(this.setLinks() == false) return;

		//add library list
		costoLibs.add("PLATOONTESTLIB");
		
		// Joins the sorted names with ", ": for {"ALIB", "PLATOONTESTLIB"}, libs becomes "ALIB,
		// PLATOONTESTLIB".
		String libs  = "";
		for (String lib: this.costoLibs){
			if(!libs.isEmpty())
				libs += ", ";
			libs += lib;			
		}
		
		// Gives the SUT a result variable when it has none, named after the service in lower case:
		// a service "Compute" gets "compute_sut", typed with the service's return type.
		if(TUtile.sut.getResult() == null){
			Variable result = new Variable(
					TUtile.sut.getService().getName().toLowerCase() + "_sut",
					TUtile.sut.getService().getReturnCostoType(),true);
			TUtile.sut.setResult(result);
		}

		//tester file generation 
		this.generateTHFile(libs);
		// The harness, tester and mock steps each report their own success or failure and never
		// stop the sequence; only the data file result below controls the launch.
		this.generateTesterFile(libs);
		this.generateMockFiles(libs);
		//data component variable file generation 
		boolean dataGenerated = this.generateVariables();
		//copy libraries and subcomponent files
		this.copyFoldersAndFiles();
		
		//info file save
		this.saveInfoFile();
		// The window is closed before the launch, so the launcher runs on its own.
		this.dispose();
		
		//launch test, with its data file
		if(!dataGenerated) return;
		// Points a fresh component at the TH_<name>.kcp just written in the intention folder and
		// marks it as an application test, so FrameTestData can run it with its data file.
		Component cmpt = new Component(this.thFileName);
		ComponentFactory fact = new ComponentFactory(null, this.intentionFolder);
		String path = this.intentionFolder + File.separator + this.thFileName + ".kcp";
		cmpt.setFactory(fact);
		cmpt.setFilePath(path);
		cmpt.setAppliTest(true);
		FrameTestData launcher = new FrameTestData(cmpt);
		launcher.executeAction();
	}
	
	/**
	 * Same steps as generateHarness but with no launch, and the data file result is ignored.
	 */
	private void generateHarnessOnly(){
		this.tcomponentsUsed = new ArrayList<>();
		//set all links
		if(this.setLinks() == false) return;

		//add library list
		costoLibs.add("PLATOONTESTLIB");
		
		String libs  = "";
		for (String lib: this.costoLibs){
			if(!libs.isEmpty())
				libs += ", ";
			libs += lib;			
		}
		
		if(TUtile.sut.getResult() == null){
			Variable result = new Variable(
					TUtile.sut.getService().getName().toLowerCase() + "_sut",
					TUtile.sut.getService().getReturnCostoType(),true);
			TUtile.sut.setResult(result);
		}

		//tester file generation 
		this.generateTHFile(libs);
		this.generateTesterFile(libs);
		this.generateMockFiles(libs);
		//data component variable file generation 
		this.generateVariables();
		//copy libraries and subcomponent files
		this.copyFoldersAndFiles();
		
		//info file save
		this.saveInfoFile();
		this.dispose();		
	}
	
	/**
	 * Checks each component's mappings and gathers links and libraries; it returns false at the
	 * first visible component whose mapping is incomplete. rootCUT must be set, which select
	 * ensures.
	 */
	public boolean setLinks() {
		
		System.out.println("** Setting all links Harness **");
		// Reset on each call. If an error makes the method return early, this list and
		// tcomponentsUsed hold only the components handled up to that point.
		TUtile.assemblies = new ArrayList<>();
		ArrayList<CostoLibrary> libraries =  new ArrayList<>(this.rootCUT.getLibraries());
		
		this.tcomponentsUsed = new ArrayList<>();
		for(ITComponent tcomp: TUtile.tcomponents){
			if(tcomp.isVisible() && (!tcomp.getProvided().isEmpty()	|| !tcomp.getRequired().isEmpty())){
				
				// A component passes if it is assigned or its component variable is loaded;
				// otherwise the error names that variable.
				if(!tcomp.isAssigned() && !tcomp.getCompVar().isLoaded()){
					JOptionPane.showMessageDialog(this,"Can not genearte test harness.\n ["+
							tcomp.getCompVar().getVarName() + "] assigments not correctly done.",
							"Mappings errors", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				
				// setConf runs before getLinks, so the links read next reflect the configuration
				// just applied.
				tcomp.setConf();
				
				if(tcomp.getLinks() != null && !tcomp.getLinks().isEmpty())
					TUtile.assemblies.addAll(tcomp.getLinks());
				
				this.tcomponentsUsed.add(tcomp);
				
				// Mocks contribute no libraries; only real component types add theirs to the list
				// that ends up in costoLibs.
				if(!tcomp.isMock())
					libraries.addAll(tcomp.getCompVar().getComponentType().getLibraries());
			}
		}

		for(CostoLibrary lib: libraries)
			this.costoLibs.add(lib.getName());
		
		return true;
	}
	
	
	
	/**
	 * Writes one TMock.ftl file per visible mock, named after the mock's type. If that file
	 * already exists it is left untouched, so two mocks of the same type share the file written
	 * for the first one.
	 */
	private void generateMockFiles(String libs) {

		String path = "";
		File file = null;
		for(ITComponent tcomp: TUtile.tcomponents){
			if(tcomp.isVisible() && tcomp.isMock() ){
				// Create file 
				path = this.intentionFolder + File.separator 
						+ tcomp.getCompVar().getTypeName() + ".kcp";
				System.out.println("path:"+ path);
				
				if((file = new File(path)).exists()){
					//File exists: no new file for this mock
					continue;
				}
				
				//new tester
				SimpleHash modelRoot = new SimpleHash();
				// Any template or I/O failure is only printed, and the loop goes on to the next
				// mock.
				modelRoot.put("libs_used", libs);
				modelRoot.put("mock", tcomp);
				
				try {

					Configuration config = new Configuration();
					config.setClassForTemplateLoading(this.getClass(),
							"templates");

					Template tempmodel = config.getTemplate("TMock.ftl");
					Writer out = new FileWriter(path);
					tempmodel.process(modelRoot, out);
					out.close();

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
			}
		}
		
		
	}

	/**
	 * Renders ComponentTester.ftl into TESTER_<name>.kcp, using the mocks, the SUT, the oracle
	 * variables and the output assignments from TUtile.
	 */
	private void generateTesterFile(String libs){
		
		// A single fixed test case name is passed to the template.
		String testcase = "testcase1";
		
		SimpleHash modelRoot = new SimpleHash();
		modelRoot.put("tester_name", testerFileName);
		modelRoot.put("intention", TUtile.intention);
		modelRoot.put("costoLibs", libs);
		
		modelRoot.put("mocks",TUtile. mocks);
		modelRoot.put("sut", TUtile.sut);
		
		//oracle variables
		modelRoot.put("oracleVariables", TUtile.oracleVariables);
		//outputs assigments
		modelRoot.put("outputAssignments", TUtile.outputAssignments);
		modelRoot.put("testcase",testcase);
		
		try {

			// Templates are loaded from the "templates" resource path relative to this class, so
			// they must ship with the class.
			Configuration config = new Configuration();
			config.setClassForTemplateLoading(this.getClass(),
					"templates");

			Template tempmodel = config.getTemplate("ComponentTester.ftl");

			String path = this.intentionFolder + File.separator + this.testerFileName + ".kcp";
			Writer out = new FileWriter(path);
			tempmodel.process(modelRoot, out);
			out.close();

			JOptionPane.showMessageDialog(this, "Generarion successfully finished.\nFile generated: " + path,"Finished",JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Generarion failled","Finished",JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}

	}
	
	/**
	 * Renders THarness.ftl into TH_<name>.kcp. It needs tcomponentsUsed and TUtile.assemblies from
	 * setLinks, and the variable assignments from the intention panel.
	 */
	private void generateTHFile(String libs){	
		
		SimpleHash modelRoot = new SimpleHash();
		modelRoot.put("tester_name", this.testerFileName);
		modelRoot.put("intention", TUtile.intention);
		modelRoot.put("tcomponents",this.tcomponentsUsed);
		modelRoot.put("costoLibs", libs);
		
		modelRoot.put("mocks",TUtile. mocks);
		
		modelRoot.put("cut", TUtile.cut);
		modelRoot.put("sut", TUtile.sut);
		
		//Intention panel variables assigment
		modelRoot.put("inputVars", TUtile.intentionPanel.getInputVarsAssignment());
		modelRoot.put("outputVars", TUtile.intentionPanel.getOutputVarsAssignment());
		
		modelRoot.put("assemblies", TUtile.assemblies);
		
		try {

			Configuration config = new Configuration();
			config.setClassForTemplateLoading(this.getClass(),
					"templates");

			Template tempmodel = config.getTemplate("THarness.ftl");

			String path = this.intentionFolder + File.separator + this.thFileName + ".kcp";
			Writer out = new FileWriter(path);
			tempmodel.process(modelRoot, out);
			out.close();

			JOptionPane.showMessageDialog(this, "Generarion successfully finished.\nFile generated: " + path,"Finished",JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Generarion failled","Finished",JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}

	}

	/**
	 * Builds the name and type list for the data file and renders it into
	 * data/TH_<name>.properties. Returns false only when rendering or writing fails;
	 * generateHarness uses that to skip the launch.
	 */
	private boolean generateVariables() {
		
		System.out.println("****** generateVariables START *********");
		
		// Each entry is a map with keys "vname" and "vtype", which component_variables.ftl reads.
		List<Map<String,String>> variables = new ArrayList<Map<String,String>>();
		Map<String,String> varStr = null;

		// Names already added; a name is kept once, from the first source that has it.
		List<String> varsUsed = new ArrayList<String>();
		
		
		//set variable for the data file
		for(Variable var : TUtile.intentionPanel.getInputVarsAssignment().keySet()){
			// Input variables come first. If input x:int and an oracle variable x both exist, only
			// the input entry is written.
			if(!varsUsed.contains(var.getName())){
				varsUsed.add(var.getName());
				varStr = new HashMap<String,String>();
				varStr.put("vname", var.getName());
				varStr.put("vtype", var.getType());
				variables.add(varStr);
			}
		}
		
		// Oracle variables are added only when TUtile.inOutvarsUsed does not contain them, and
		// only when their name is not already listed.
		for(Variable var : TUtile.oracleVariables.values()){
			if(!TUtile.inOutvarsUsed.contains(var) ){
				if(!varsUsed.contains(var.getName())){
					varsUsed.add(var.getName());
					varStr = new HashMap<String,String>();
					varStr.put("vname", var.getName());
					varStr.put("vtype", var.getType());
					variables.add(varStr);
				}
			}
		}
		
		//Create file destination
		String path = this.dataFolder + File.separator + this.thFileName + ".properties";

		 // The data file is labelled with the root component's name, not the harness name.
		 SimpleHash modelRoot = new SimpleHash();
		 
		 modelRoot.put("component_vars", variables);
		 modelRoot.put("component_name", this.rootCUT.getName());
		 
		 try {
	        Configuration config = new Configuration();
	        config.setClassForTemplateLoading(this.getClass(), "templates");

	        Template tempmodel = config.getTemplate("component_variables.ftl");        
	        
	        Writer out = new FileWriter(path);
	        tempmodel.process(modelRoot, out);
	        out.close();
	    
	      } catch (Exception ex) {
	    	  JOptionPane.showMessageDialog(this, "Generation of the data file failed", "Errors", JOptionPane.ERROR_MESSAGE);
	    	  ex.printStackTrace();
	    	  return false;
	      }
		 
		 System.out.println("****** generateVariables END *********");
		 return true;
	}
	
	/**
	 * Copies what the generated harness needs into the intention folder: each library folder found
	 * under rootCUT's spec directory, then each visible non-mock component's .kcp file.
	 */
	private void copyFoldersAndFiles() {
		
		//Create folders libs
		File dirLib;
		String pathLib="";
		// A library name with no matching directory, for example PLATOONTESTLIB if it is absent
		// there, is skipped without any message.
		for(String libName: this.costoLibs){
			//1 - Copy system libraries ( use by the harness too )
			pathLib = this.rootCUT.getFactory().getAbsSpecDir() + File.separator
					+ libName;
			
			dirLib = new File(pathLib);
			// A copy failure is only printed, and the next library is still processed.
			if(dirLib.isDirectory())
			{	
				try {
					File destDir = new File(this.intentionFolder + File.separator + libName);
					if(!destDir.isDirectory())
						destDir.mkdir();
					TUtile.copyFolder(dirLib,destDir);
				} catch (IOException e) {			
					e.printStackTrace();
				}
			
			}
		}
		
		//Copy subcomponents files ;
		for(ITComponent tcomp: TUtile.tcomponents){
			// Mock files were produced by generateMockFiles, so only real component types are
			// copied, each from its own factory's spec directory.
			if(tcomp.isVisible()){ 
				if(!tcomp.isMock()){
					String pathCompfile = tcomp.getCompVar().getComponentType().getFactory().getAbsSpecDir()
							+ File.separator + tcomp.getCompVar().getComponentType().getName() + ".kcp";
					File cmpFile = new File(pathCompfile);
					File dstFile = new File(this.intentionFolder
							+ File.separator + tcomp.getCompVar().getComponentType().getName() + ".kcp");
					// An existing destination file is kept and not overwritten.
					if(cmpFile.isFile() &&	!dstFile.exists()){
						try {
							TUtile.copyFolder(cmpFile,dstFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
					
					}
					else
						System.out.println(cmpFile + " is not a file");
				}
			}
		}
	}
	
	/**
	 * Picks the component on the first call only; later calls reuse rootCUT and only choose the
	 * service again. The generate items are enabled as soon as a component exists, before a
	 * service is chosen.
	 */
	private void select(){
		
		if(rootCUT == null){
			rootCUT = selectCUT();
		}
		if(rootCUT==null)
			return;
		this.itmGenerat.setEnabled(true);
		this.itmGeneratOnly.setEnabled(true);
		// display the selected component description
		JCompositeServSelector selector = new JCompositeServSelector(rootCUT);
		ArrayList<JComponent> complist = new ArrayList<JComponent>();
		complist.add(selector);
		// Blocks until the dialog closes; the selector's choice is read afterwards, and only the
		// first selected service is used.
		JOptionPane.showMessageDialog(this, complist.toArray(),
				"select target service", JOptionPane.QUESTION_MESSAGE);
		
		List<ServiceIdentifier> selectedServices = selector.getSelected();
		
		if((selectedServices == null) || selectedServices.isEmpty() ){
			JOptionPane.showMessageDialog(this,"Can not continue harness processing.\nPlease choose Service to Test.",
					"SUT error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// The TService is built with the current TUtile.cut, which may still be null or left from
		// an earlier selection; setComponentsList replaces cut right after.
		this.SelectedService = selectedServices.get(0);
		// set System Under Test
		TUtile.sut = new TService(this.SelectedService, TUtile.cut);

		// Register subcomponent and link nodes, in place of those of a former selection
		TUtile.tcomponents = new ArrayList<>();
		// Clears the previous subcomponents and tabs, so a new selection does not pile up on the
		// old one.
		this.tabPanel.removeAll();
		setComponentsList(selector.getSubcomplist());
		// The owner is set again here because setComponentsList has just replaced TUtile.cut.
		TUtile.sut.setTOwner(TUtile.cut);
		
		//set the TService as Component provided service 
		TUtile.cut.addProvided(TUtile.sut);
		displayCenter();
	}
	
	
	/**
	 * Shows the label "<component variable>[<service name>]" in the perimeter panel, then packs
	 * the window to fit the new content.
	 */
	private void displayCenter() {

		// display the center component (CUT)
		TUtile.cut.setVisible(true);
		TUtile.perimeterPanel.complist.setText(TUtile.sut.getSid().getCompVar().toString() + "["+TUtile.sut.getSid().getServiceName()+"]");
		this.pack();
	}
	
	
	/**
	 * Lets the user pick a component file, starting in the intention's path. The file name is
	 * looked up as a component in the factory for the file's parent directory.
	 */
	private Component selectCUT() {
		// Applitest Component selection from the cost file browser
		JFileChooser fd = new JFileChooser(this.intention.getFilePath());

		int ret = fd. showOpenDialog (this);
		// Only an explicit cancel returns null here; any other result goes on to read the selected
		// file.
		if (ret == JFileChooser.CANCEL_OPTION)
			return null;

		File file = fd.getSelectedFile();
		String compname = file.getName();
		String abspath = file.getParent();
		ComponentFactory cf=null;
		try {
			cf = Activator.getDefault().getComponentFactory(abspath);		
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this,"Can't read the components of " + abspath,
					"Errors", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return null;
		}

		return cf.getComponent(compname);

	}

	/**
	 * Wraps each subcomponent variable in a TComponent and collects it in TUtile.tcomponents. A
	 * null list leaves that list empty.
	 */
	private void setComponentsList(List<ComponentVariable> complist) {
		if(complist == null) return;
		for(ComponentVariable compVar: complist){
			compVar.getComponentType();
			// The component whose variable name matches the SUT's component variable becomes
			// TUtile.cut and is renamed with a "_cut" suffix; for example, "engine" becomes
			// "engine_cut".
			TComponent tcomp = new TComponent(compVar,  SelectedService);
			
			//check if it's the CUT
			if(tcomp.getCompVar().getVarName().equals(TUtile.sut.getSid().getCompVar().getVarName())){
				tcomp.getCompVar().setVarName(tcomp.getCompVar().getVarName() + "_cut");
				TUtile.cut = tcomp;
			}
			TUtile.tcomponents.add(tcomp);
		}
	}

	/**
	 * Writes cut_name and sut_name as Java properties to data/TH_<name>.info. Write errors are
	 * only printed, and the stream is closed in finally whether or not store succeeded.
	 */
	private void saveInfoFile(){
		
		String path = this.dataFolder + File.separator + this.thFileName + ".info";
		OutputStream output = null;
		 
		try {
 
			Properties prop = new Properties();
			output = new FileOutputStream(path);
 
			// set the properties value
			prop.setProperty("cut_name", TUtile.cut.getCompVar().getVarName());
			// cut_name is read after setComponentsList added the "_cut" suffix, so it holds the
			// renamed variable.
			prop.setProperty("sut_name", TUtile.sut.getSid().getVarName());
 
			// save properties to the data folder
			prop.store(output, null);
 
		} catch (IOException io) {
			io.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
 
		}
	}
}
