/*
 * An expression subclass that declares no members of its own.
 */
package costo.graph.expressions;

public class KmlTypedStuff extends KmlExpression {
}
