package drasaro.chaine;

import costo.graph.ComponentVariable;

import java.awt.Component;
import java.util.List;
import java.util.Map;

/**
 * A tree component
 */
public interface ITComponent
{
	/**
	 * Interface fields are implicitly static and final, so this is one shared constant that is
	 * always null. Implementations cannot assign it and need their own field to hold a view.
	 */
	public final static Component	view	= null;

	/**
	 * set the view associated to this component
	 */
	public void setView();

	/**
	 * This overload takes no value. setConf(String) is the form that sets the simulation conf
	 * returned by getConf.
	 */
	public void setConf();

	/**
	 * Returns the component variable object attach to this component
	 * @return a component variable object attach to this component
	 */
	public ComponentVariable getCompVar();

	/**
	 * Returns if this component is assigned to a service or a parameter
	 * @return true if this component is assigned to a service or a parameter
	 *         false otherwise
	 */
	public boolean isAssigned();

	/**
	 * Returns the link describing this component and its service(s) or
	 * parameter(s)
	 * @return the link describing this component and its service(s) or
	 *         parameter(s)
	 */
	public List<Map<String, String>> getLinks();

	/**
	 * set if this component is cut
	 * @param cut the new state
	 */
	public void setCut(boolean cut);

	/**
	 * Returns if this component is cut (mock)
	 * @return true if this component is cut false otherwise
	 */
	public boolean isCut();

	/**
	 * set simulation conf
	 * @param c
	 */
	public void setConf(String c);

	/**
	 * Returns simulation conf
	 * @return simulation conf
	 */
	public String getConf();

	/**
	 * Returns the service provided by this component
	 * @return the service provided by this component
	 */
	public List<TService> getProvided();

	/**
	 * Returns the service required by this component
	 * @return the service required by this component
	 */
	public List<TService> getRequired();

	/**
	 * Returns if this component is visible
	 * @return true if this component is visible false otherwise
	 */
	public boolean isVisible();

	/**
	 * set visible this component
	 */
	public void setVisible(boolean flag);

	/**
	 * Add the given service as provided by this component
	 * @param ser the service
	 */
	public void addProvided(TService ser);

	/**
	 * Remove the given service from the provided
	 * @param ser the service to remove
	 */
	public void removeProvided(TService ser);

	/**
	 * Returns the total number of service(s) and parameter(s)
	 * @return the total number of service(s) and parameter(s)
	 */
	public int getTotalToAssign();

	/**
	 * Returns the number of assigned service(s) and parameter(s)
	 * @return the number of assigned service(s) and parameter(s)
	 */
	public int getTotalAssigned();

	/**
	 * @return true for MockCst components, false otherwise
	 */
	public boolean isMock();
}
