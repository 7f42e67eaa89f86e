/*
 * Shows one bordered group of checkboxes for a single component variable, with one box for each
 * service name of its type that meets criterion 1. It then turns the checked names back into
 * service identifiers bound to that variable.
 */
package drasaro.utils;

import costo.graph.ComponentVariable;
import costo.graph.Service;
import costo.graph.ServiceIdentifier;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * a GUI component to select services
 *
 *
 */
public class JCompServSelector extends JPanel {
	/** the panel working in this one */
	JCheckPanel checkServPanel;
	/** the component containing extracted services */
	private ComponentVariable compVar;
	
	/** constructor
	 * 
	 * @param comp
	 */
	public JCompServSelector(ComponentVariable comp){
		compVar = comp;
		setBackground(new Color(248,248,255));
		setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), 
				comp.toString()));
		
		ArrayList<String> servNamesList = new ArrayList<String>();
		for(Service s : comp.getComponentType().getServicesMeetingCriterion(1)){
			servNamesList.add(s.getName());
		}
		
		// A Boolean never equals a service name String, so JCheckPanel starts every box unchecked.
		checkServPanel = new JCheckPanel(servNamesList, new Boolean(false));
		add(checkServPanel);
	}
	
	/** the selected services
	 * 
	 * @return
	 */
	public ArrayList<ServiceIdentifier> getSelected(){
		ArrayList<ServiceIdentifier> slist = new ArrayList<ServiceIdentifier>();
		for(Object s : checkServPanel.getSelected()){
			// Each checked name is looked up again on the component type and paired with this
			// variable, so the result follows the order in which the names were listed.
			slist.add(new ServiceIdentifier(compVar, compVar.getComponentType().getService((String) s)));
		}
		return slist;
	}
	

}
