/*
 * Collects the component state variables a service reads and writes by recursively walking its
 * pre- and postconditions and each transition's guard and expression. A flag passed down the walk
 * marks write positions: assignment targets and received parameters set it, array and navigation
 * left parts pass it on, and other nodes clear it.
 */
package costo.graph.visitors;

import java.util.List;

import costo.graph.Component;
import costo.graph.Service;
import costo.graph.Transition;
import costo.graph.Variable;
import costo.graph.expressions.KmlArrayExpression;
import costo.graph.expressions.KmlAssignmentExpression;
import costo.graph.expressions.KmlBinOP;
import costo.graph.expressions.KmlCommunication;
import costo.graph.expressions.KmlCompositeExpression;
import costo.graph.expressions.KmlCondition;
import costo.graph.expressions.KmlExpression;
import costo.graph.expressions.KmlFunctionCall;
import costo.graph.expressions.KmlIdentifier;
import costo.graph.expressions.KmlIfExpression;
import costo.graph.expressions.KmlParOp;
import costo.graph.expressions.KmlPredicate;
import costo.graph.expressions.KmlUnaryOp;
import costo.graph.expressions.KmlUnchangedExpression;
import costo.graph.expressions.NavigateExpression;

/**
 * Computes the component variables read and modified by the service that accepts it,
 * and stores them as its property "variablevisit".
 */
public class VariableUsageComponentVisitor extends KmlElementAbstractVisitor {

	/**
	 * Holds the latest computed result; its sets are empty until a service is visited.
	 */
	private VariableUsage variableUsage = new VariableUsage();

	public VariableUsageComponentVisitor(Service s) {
	}

	public boolean visit(Service s) {
		// Replaced for each service so that sets from an earlier visit never leak into this one.
		variableUsage = new VariableUsage();
		for (KmlPredicate p : s.getPreMap().values())
			walk(p, false);
		for (KmlPredicate p : s.getPostMap().values())
			walk(p, false);
		// A service may have no behaviour; in that case only its pre- and postconditions are
		// scanned.
		if (s.getBehavior() != null)
			for (Transition t : s.getBehavior().getTransitions()) {
				walk(t.getLabel().getGuard(), false);
				walk(t.getLabel().getExpression(), false);
			}
		s.setProperty("variablevisit", variableUsage);
		return false;
	}

	private void walk(List<KmlExpression> list, boolean modified) {
		if (list != null)
			for (KmlExpression e : list)
				walk(e, modified);
	}

	private void walk(KmlExpression e, boolean modified) {
		if (e instanceof KmlIdentifier) {
			Variable v = ((KmlIdentifier) e).getVar();
			// Only non-constant variables whose declaration context is a Component are recorded;
			// unresolved identifiers and null expressions add nothing.
			if (v != null && !v.isConstant() && v.getDeclarationContext() instanceof Component)
				(modified ? variableUsage.getModifiedVarlist() : variableUsage.getReadVarlist()).add(v);
		} else if (e instanceof KmlAssignmentExpression) {
			// In x := x + 1 the left x goes to modified and the right x goes to read, so one
			// variable can appear in both sets.
			walk(((KmlAssignmentExpression) e).getLeftOperand(), true);
			walk(((KmlAssignmentExpression) e).getRightOperand(), false);
		} else if (e instanceof KmlArrayExpression) {
			// Writing a[i] marks a as modified but i only as read; the index is never a write
			// target.
			walk(((KmlArrayExpression) e).getLeftPart(), modified);
			walk(((KmlArrayExpression) e).getIndex(), false);
		} else if (e instanceof NavigateExpression) {
			walk(((NavigateExpression) e).getLeftPart(), modified);
		} else if (e instanceof KmlCommunication) {
			int type = ((KmlCommunication) e).getActionType();
			// Received parameters are written into, so they count as modified; sent ones count as
			// read.
			boolean receive = type == KmlCommunication.RECEIVE_CALL || type == KmlCommunication.RECEIVE_RESULT
					|| type == KmlCommunication.RECEIVE_MESSAGE;
			walk(((KmlCommunication) e).getParameters(), receive);
		} else if (e instanceof KmlBinOP) {
			// From here on the flag is reset, so anything inside an operator, condition or call is
			// counted as read whatever the incoming flag.
			walk(((KmlBinOP) e).getLeftOperand(), false);
			walk(((KmlBinOP) e).getRightOperand(), false);
		} else if (e instanceof KmlIfExpression) {
			walk(((KmlIfExpression) e).getIfexp(), false);
			walk(((KmlIfExpression) e).getThenexp(), false);
			walk(((KmlIfExpression) e).getElseexp(), false);
		} else if (e instanceof KmlCompositeExpression) {
			walk(((KmlCompositeExpression) e).getExpressions(), false);
		} else if (e instanceof KmlFunctionCall) {
			walk(((KmlFunctionCall) e).getOperands(), false);
		} else if (e instanceof KmlUnchangedExpression) {
			// Variables named as unchanged are counted as read, not modified.
			walk(((KmlUnchangedExpression) e).getVariables(), false);
		} else if (e instanceof KmlUnaryOp) {
			walk(((KmlUnaryOp) e).getOperand(), false);
		} else if (e instanceof KmlParOp) {
			walk(((KmlParOp) e).getOperand(), false);
		} else if (e instanceof KmlCondition) {
			walk(((KmlCondition) e).getExpression(), false);
		} else if (e instanceof KmlPredicate) {
			walk(((KmlPredicate) e).getExpression(), false);
		}
	}

	public VariableUsage getVariableUsage() {
		return variableUsage;
	}
}
