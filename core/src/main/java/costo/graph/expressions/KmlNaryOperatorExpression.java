/*
 * An expression subclass that declares no members of its own.
 */
package costo.graph.expressions;

public class KmlNaryOperatorExpression extends KmlExpression {
}
