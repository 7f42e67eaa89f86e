package obnonix.ui.interfaces;

import costo.graph.Component;
import costo.graph.KmlElement;

/**
 * Plugin operations on a loaded component, offered only where isApplicableFor returns true.
 */
public interface IComponentActor {

	/**
	 * Return false if this plugin should not appear for the currently selected element
	 * @param currentSelection the currently selected element
	 */
	boolean isApplicableFor(KmlElement currentSelection);
	
	/**
	 * This method is called when the user clicks on the plugin to perform a costo-embedded operation
	 * @param comp the component loaded
	 * @param selectedelement the KmlElement that was selected in the component
	 * @param selectedelement_hint in case the user selected 2+ Kml elements, this contains the identification path 
	 * For example, if the user selected an interface of myService1 in component A, this string will be set to A::myService1::i
	 */
	void doSomethingWithComponent(Component comp, KmlElement selectedelement, String selectedelement_hint);
	
}
