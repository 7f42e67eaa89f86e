package drasaro.chaine;

/**
 * Assignment of the parameter of a service
 * 
 */
public class TAssignment
{
	/**
	 * The only constructor overwrites both fields, so the NONE default never survives. A null
	 * argument leaves the type null.
	 */
	private TConcretize	type	= TConcretize.NONE;				// assignment
	// type
	private Object		object	= null;						// assignment
	// object
	// (value
	// or
	// component)

	/**
	 * Constructor for TAssignment
	 * @param t assignment type
	 * @param o assignment object
	 */
	public TAssignment(TConcretize t, Object o)
	{
		this.type = t;
		this.object = o;
	}

	/**
	 * Returns the assignment type
	 * @return the assignment type
	 */
	public TConcretize getType()
	{
		return this.type;
	}

	/**
	 * Returns the assignment object
	 * @return the assignment object
	 */
	public Object getObject()
	{
		return this.object;
	}
}
