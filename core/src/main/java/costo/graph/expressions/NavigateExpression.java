package costo.graph.expressions;

public class NavigateExpression extends KmlExpression {
}
