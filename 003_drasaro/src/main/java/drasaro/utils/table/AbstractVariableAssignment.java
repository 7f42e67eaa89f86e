package drasaro.utils.table;

import costo.graph.ServiceIdentifier;
import costo.graph.Variable;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the concretization state of one abstract-flow variable, plus the variable-to-service
 * choices made by the assignment engine.
 */
public class AbstractVariableAssignment extends Object
{

	/**
	 * absvar is the variable in the abstract flow to which we assign the
	 * concrete-types
	 */
	Variable absvar;
	/** controlled is true when the user and the engine has assigned the variable */
	boolean controlled;
	/**
	 * concretetype defines from where we have assigned the variable In practice
	 * it is the kind of user-assignment that we have done
	 */
	Concretization concretetype;
	/** If a required is concretized this is the service to call */
	ServiceIdentifier serviceToCall;
	/** If the statevar is concretized this is the statevar variable to link */
	Variable statevar;
	/** If the parameter is concretized, this is the parameter variable */
	Variable parameter;
	/**
	 * If a var in a result is concretized, we save the position in the result
	 */
	int position;

	ServiceIdentifier providerService;

	public AbstractVariableAssignment( Variable v )
	{
		absvar = v;
		// A new instance starts unmapped and uncontrolled; the other references stay null and
		// position stays 0.
		concretetype = Concretization.NONE;
		controlled = false;

	}

	/**
	 * Keyed by variable, so adding the same variable again replaces its service rather than adding
	 * a second entry.
	 */
	Map<Variable, ServiceIdentifier> assignments = new HashMap<Variable, ServiceIdentifier>();

	/**
	 * @return the absvar
	 */
	public Variable getAbsvar()
	{
		return absvar;
	}

	/**
	 * @param absvar
	 *            the absvar to set
	 */
	public void setAbsvar( Variable absvar )
	{
		this.absvar = absvar;
	}

	/**
	 * @return the controlled
	 */
	public boolean isControlled()
	{
		return controlled;
	}

	/**
	 * @param controlled
	 *            the controlled to set
	 */
	public void setControlled( boolean controlled )
	{
		this.controlled = controlled;
	}

	/*
	 * Convenient methods
	 */

	/**
	 * Take care that if the variable is concretized by another method, this one
	 * will be wrong... use controlled to be sure
	 * 
	 * @return true is the assignement of the var is done
	 */
	public boolean isMapped()
	{
		// Looks only at concretetype; controlled and the assignments map play no part here.
		if ( concretetype == Concretization.NONE )
		{
			return false;
		}
		return true;
	}

	/**
	 * @return the concretetype
	 */
	public Concretization getConcretetype()
	{
		return concretetype;
	}

	/**
	 * @param concretetype
	 *            the concretetype to set
	 */
	public void setConcretetype( Concretization concretetype )
	{
		this.concretetype = concretetype;
	}

	/**
	 * @return the serviceToCall
	 */
	public ServiceIdentifier getServiceToCall()
	{
		return serviceToCall;
	}

	/**
	 * @param serviceToCall
	 *            the serviceToCall to set
	 */
	public void setServiceToCall( ServiceIdentifier serviceToCall )
	{
		this.serviceToCall = serviceToCall;
	}

	/**
	 * @return the statevar variable
	 */
	public Variable getStatevar()
	{
		return statevar;
	}

	/**
	 * 
	 * @param sv
	 *            set the statevar variable
	 */
	public void setStatevar( Variable sv )
	{
		statevar = sv;
	}

	/**
	 * @return the position
	 */
	public int getPosition()
	{
		return position;
	}

	/**
	 * @param position
	 *            the position to set
	 */
	public void setPosition( int position )
	{
		this.position = position;
	}

	/**
	 * @return the providerService
	 */
	public ServiceIdentifier getProviderService()
	{
		return providerService;
	}

	/**
	 * @param providerService
	 *            the providerService to set
	 */
	public void setProviderService( ServiceIdentifier providerService )
	{
		this.providerService = providerService;
	}

	/**
	 * @return the parameter
	 */
	public Variable getParameter()
	{
		return parameter;
	}

	/**
	 * @param parameter
	 *            the parameter to set
	 */
	public void setParameter( Variable parameter )
	{
		this.parameter = parameter;
	}

	// /////////////////////////////////////////////////////
	// useful method for automatic assignments engine
	// /////////////////////////////////////////////////////

	/**
	 * 
	 * @param var
	 *            for this assignation, the engine decided to put var to sid
	 *            service This means that there may exist several assignment,
	 *            but all of them have the same type
	 */
	public void addAssignment( Variable var, ServiceIdentifier sid )
	{
		assignments.put( var, sid );
		// Any engine assignment marks the variable controlled, but concretetype is left unchanged.
		setControlled( true );
	}

	/**
	 * 
	 * @return a map of assignments
	 */
	public Map<Variable, ServiceIdentifier> getAssignment()
	{
		// Returns the live map, so edits made through it skip the controlled and concretetype
		// updates done by add and remove.
		return assignments;
	}

	public void removeAssignment( Variable var )
	{
		// With no assignments, return before the reset below, so a user-set concretetype and
		// controlled flag survive.
		if ( assignments.size() == 0 )
			return;
		assignments.remove( var );
		// Removing the last assignment clears controlled and sets concretetype back to NONE, so
		// isMapped turns false. Removing a variable that is not in the map leaves both alone while
		// other entries remain.
		if ( assignments.size() == 0 )

		{
			this.setControlled( false );
			this.setConcretetype( Concretization.NONE );
		}

	}

}
