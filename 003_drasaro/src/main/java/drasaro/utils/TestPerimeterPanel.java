/*
 * Panel listing the component variables that make up the test perimeter, next to a
 * construction-state area set to " 0 %". The list area shows the toString of the current
 * targetComps list, and setTargetComps and add both refresh it.
 */
package drasaro.utils;

import costo.graph.ComponentVariable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * GUI for defining Test Perimeter, AUT,that is, composition tree containing services to be tested.
 *
 */

public class TestPerimeterPanel extends JPanel{
	ArrayList<ComponentVariable> targetComps = new ArrayList<ComponentVariable>();
	public JTextArea complist = new JTextArea(3, 20);
	public JTextArea state = new JTextArea(3, 20);
	public TestPerimeterPanel(ArrayList<ComponentVariable> targetComps) {
		 super(new BorderLayout());
		 // A null argument keeps the empty list; otherwise the caller's list is kept by reference,
		 // so add also changes the caller's list.
		 if(targetComps!=  null)this.targetComps = targetComps;
		 setBackground(new Color(248, 248, 255));
		 JPanel testPnl = new JPanel();
		 
		 testPnl.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), "Test Perimeter"));
		 testPnl.add(complist);
		 testPnl.setBackground(new Color(248, 248, 255));
		 add(testPnl, BorderLayout.EAST);
		 
		 
		 JPanel statePnl = new JPanel();
		 statePnl.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), "Constrution State"));
		 statePnl.add(state);
		 statePnl.setBackground(new Color(248, 248, 255));
		 add(statePnl, BorderLayout.WEST);
		 state.setText(" 0 %");
		 
		 updatecomplist();
	}
		    private void updatecomplist() {
	
		    	complist.setText(targetComps.toString());
			}
			public ArrayList<ComponentVariable> getTargetComps() {
			return targetComps;
		}
		/**
		 * Takes the list by reference and redraws the text area.
		 */
		public void setTargetComps(ArrayList<ComponentVariable> targetComps) {
			this.targetComps = targetComps;
			updatecomplist();
		}
		/**
		 * Appends to whichever list is current and refreshes the text area.
		 */
		public void add(ComponentVariable compVar) {
	        targetComps.add(compVar);
	        updatecomplist();
	}


}
