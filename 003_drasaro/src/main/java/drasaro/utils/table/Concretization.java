package drasaro.utils.table;

/**
 * This enumeration holds the various types of supported concretization
 */
public enum Concretization
{
	/*
	 * If the variable has not been mapped by the user, none is specified
	 */
	NONE,
	/*
	 * If the variable is real parameter in the abstract flow
	 */
	PARAMETER,
	/*
	 * If the variable is controlled by a statevar in the abstract flow
	 */
	STATEVAR,
	/*
	 * the variable is assigned to a required of a service in the library
	 */
	REQUIRED,
	/*
	 * the variable is assigned to an element of the result of a service in the
	 * library
	 */
	RESULT;

}
