/*
 * Names a service and renders it as "<< name >>".
 */
package costo.graph.expressions;

public class KmlMandatoryCall extends KmlExpression {
	private String serviceName;

	public KmlMandatoryCall(String serviceName) {
		this.serviceName = serviceName;
	}

	public String toString() {
		return "<< " + serviceName + " >>";
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
