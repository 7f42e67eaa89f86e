/*
 * Main window for building a test harness around a root component. The title names the component,
 * a TestIntentionPanel sits at the top, and a Harness menu sends each item's action command back
 * to this frame. actionPerformed dispatches on those command strings: select builds a
 * JCompositeServSelector for the root and stores its selected services, and quit ends the JVM.
 */
package drasaro.utils;

import costo.graph.Component;
import costo.graph.ServiceIdentifier;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public class TestHarnessCreatingProcessFrame extends JFrame implements ActionListener{
	/** the root of the component to test*/
	Component rootCUT;
	/** the selected services to test*/
	private ArrayList<ServiceIdentifier> selectedServices;
	
	/** constructor
	 * 
	 * @param comp the component containing the elements to test
	 */
	public TestHarnessCreatingProcessFrame(Component comp){
		super();
		rootCUT = comp;
		this.setTitle("Test Harness Creating Process For "+rootCUT.getName());
		this.setLayout(new BorderLayout());
		createNorthInfoZone();
		setJMenuBar( createMenuBar() );
		// Closing the window ends the whole process, the same as the quit command.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}
	
	/** createNorthInfoZone
	 * 
	 */
	private void createNorthInfoZone() {
		this.add(new TestIntentionPanel(), BorderLayout.NORTH);

	}
	
	/** createMenuBar to create the buttons
	 * 
	 * @return
	 */
	protected JMenuBar createMenuBar() {

		JMenuBar menuBar = new JMenuBar();

		// Each item gets a mnemonic within the menu, an Alt+letter accelerator with the same
		// letter, and a command string that actionPerformed compares against.
		JMenu menu = new JMenu("Harness");
		menu.setMnemonic(KeyEvent.VK_H);
		menuBar.add(menu);

		JMenuItem menuItem = new JMenuItem("Select Target");;
		menuItem.setMnemonic(KeyEvent.VK_S);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK));
		menuItem.setActionCommand("select");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("Assign concrete Variables");
		menuItem.setMnemonic(KeyEvent.VK_A);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.ALT_MASK));
		menuItem.setActionCommand("assign");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("Generate ");
		menuItem.setMnemonic(KeyEvent.VK_G);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.ALT_MASK));
		menuItem.setActionCommand("generate");
		menuItem.addActionListener(this);
		menu.add(menuItem);
			
		menuItem = new JMenuItem("quit");
		menuItem.setMnemonic(KeyEvent.VK_Q);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.ALT_MASK));
		menuItem.setActionCommand("quit");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		return menuBar;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Matches the command strings set in createMenuBar; comparing from the literal avoids a
		// failure when the command is null.
		if ("select".equals(e.getActionCommand())) {
			select();
			return;
		} else if ("quit".equals(e.getActionCommand())){
			System.out.println("quit");
			quit();
			return;
		} 
	}
	
	
	private void select(){
		JCompositeServSelector selector = new JCompositeServSelector(rootCUT);
		ArrayList<JComponent> complist = new ArrayList<JComponent>();
		complist.add(selector);
					
		// Replaces any earlier selection with the identifiers gathered from every sub-selector.
		selectedServices = selector.getSelected();
	}
	
	protected void quit(){
		System.exit(0);
	}
	
	public static void main(String[] args){
		// Builds a frame for a plain component named test; pack sizes the window from its contents
		// before it is shown.
		TestHarnessCreatingProcessFrame test = new TestHarnessCreatingProcessFrame(new Component("test"));
		test.pack();
		test.setVisible(true);;
		
	}

}
