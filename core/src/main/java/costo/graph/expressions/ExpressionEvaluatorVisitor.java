/*
 * A generic visitor with one overload per expression node class, each returning a T. Each node's
 * acceptEval picks the overload for its own class, and nodes that do not override acceptEval, such
 * as KmlFunction, reach the KmlExpression overload.
 */
package costo.graph.expressions;

public interface ExpressionEvaluatorVisitor<T> {

	T visit(KmlArrayExpression expression);

	T visit(KmlAssignmentExpression expression);

	T visit(KmlBinOP expression);

	T visit(KmlCommunication expression);

	T visit(KmlCompositeExpression expression);

	T visit(KmlCondition expression);

	T visit(KmlConstant expression);

	/**
	 * Reached from the base acceptEval, so any subclass without its own override lands here.
	 */
	T visit(KmlExpression expression);

	T visit(KmlFunctionCall expression);

	T visit(KmlIdentifier expression);

	T visit(KmlIfExpression expression);

	T visit(KmlLitteralValue expression);

	T visit(KmlParOp expression);

	T visit(KmlPredicate expression);

	T visit(KmlSignature expression);

	T visit(KmlFunction expression);

	T visit(KmlTypedStuff expression);

	T visit(KmlUnaryOp expression);

	T visit(NavigateExpression expression);

	T visit(KmlMandatoryCall expression);

	T visit(KmlNaryOperatorExpression expression);

	T visit(KmlUnchangedExpression expression);

	T visit(KmlCompInitExpression expression);

	T visit(KmlNopExpression expression);
}
