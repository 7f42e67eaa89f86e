package obnonix.ui.interfaces;

import costo.graph.Component;

/**
 * Interface for components that need to be notified about any component
 * changes by different-origin plugins.
 */
public interface IComponentListener {

	/**
	 * Called with the component after it has changed.
	 */
	public void componentChanged(Component comp);

}
