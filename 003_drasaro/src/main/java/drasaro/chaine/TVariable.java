/*
 * Declares a Variable subclass that adds no fields or methods.
 */
package drasaro.chaine;

import costo.graph.Variable;

public class TVariable extends Variable {

}
