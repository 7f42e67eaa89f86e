/*
 * An expression node with no state or rendering of its own.
 */
package costo.graph.expressions;

public class KmlFunction extends KmlExpression {
}
