/*
 * Groups service selectors for one component. A composite gets one JCompServSelector per named
 * sub-component of its assembly, and any other component gets a single selector for itself under
 * the variable name "cut". Selections are gathered from every sub-selector in the order the
 * selectors were added to the panel.
 */
package drasaro.utils;

import costo.graph.Component;
import costo.graph.ComponentVariable;
import costo.graph.Service;
import costo.graph.ServiceIdentifier;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class JCompositeServSelector extends JPanel {
	ArrayList<JCompServSelector> subsel = new ArrayList<JCompServSelector>();
	
	private Component comp;
	
	private List<ComponentVariable> subcomplist = null;
	
	public JCompositeServSelector(Component comp){
		this.comp = comp;
		setBackground(new Color(248,248,255));
		setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), 
					comp.getName()));
		
			if(comp.isComposite()){
				// The sub-components come from the assembly without the component itself, so a
				// composite's own services are not offered here.
				subcomplist = comp.getComposition().getAssembly().getNamedComponentsWithoutSelf();
			}
			else {
				subcomplist = new ArrayList<ComponentVariable>();
				subcomplist.add(new ComponentVariable("cut", comp));
			}
			for(ComponentVariable cv : subcomplist){
				JCompServSelector sel = new JCompServSelector(cv);
				subsel.add(sel);
				add(sel);
			}
	}
	
	public ArrayList<ServiceIdentifier> getSelected(){
		ArrayList<ServiceIdentifier> slist = new ArrayList<ServiceIdentifier>();
		
		for(JCompServSelector sel : subsel){
			// Concatenates the results in creation order; a sub-selector with nothing checked adds
			// nothing.
			slist.addAll(sel.getSelected());
		}
		
		return slist;
	}
	
	public List<Service> getSelectedServices(){
		List<Service> slist = new ArrayList<Service>();
		
		for(ServiceIdentifier serv : getSelected()){
			// Keeps only the service of each identifier, in the same order as getSelected.
			slist.add(serv.getServ());
		}
		
		return slist;
	}

	public List<ComponentVariable> getSubcomplist() {
		return subcomplist;
	}
}
