/*
 * Declares a public class that has no fields or methods of its own.
 */
package drasaro.utils.table;

public class VarAssignment
{

	
}
