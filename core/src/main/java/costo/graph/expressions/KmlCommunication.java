/*
 * A message or service-call action on a channel, with a name and argument expressions. The
 * constructor turns the operator and the channel into one action code, and getOperator turns that
 * code back into operator text.
 */
package costo.graph.expressions;

import java.util.ArrayList;
import java.util.List;

public class KmlCommunication extends KmlExpression {

	/**
	 * Distinct powers of two; each instance stores exactly one of them.
	 */
	public static final int CALL_SERVICE = 1;
	public static final int RECEIVE_CALL = 2;
	public static final int RECEIVE_RESULT = 4;
	public static final int RECEIVE_MESSAGE = 8;
	public static final int EMIT_MESSAGE = 16;
	public static final int RETURN_SERVICE = 32;

	private String channel;
	private String communicationName;
	private List<KmlExpression> parameters;
	private int actionType;

	/** operator is one of "!!", "??", "!", "?" */
	public KmlCommunication(String channel, String operator, String communicationName, ArrayList<KmlExpression> parameters) {
		this.channel = channel;
		this.communicationName = communicationName;
		this.parameters = parameters;
		// The "__CALLER" channel marks the reply side of a service call.
		boolean caller = "__CALLER".equals(channel);
		// "!!" gives RETURN_SERVICE on __CALLER, otherwise CALL_SERVICE. "??" gives RECEIVE_CALL
		// on __CALLER, otherwise RECEIVE_RESULT. "!" gives EMIT_MESSAGE, and any other operator
		// gives RECEIVE_MESSAGE.
		if (operator.equals("!!"))
			actionType = caller ? RETURN_SERVICE : CALL_SERVICE;
		else if (operator.equals("??"))
			actionType = caller ? RECEIVE_CALL : RECEIVE_RESULT;
		else if (operator.equals("!"))
			actionType = EMIT_MESSAGE;
		else
			actionType = RECEIVE_MESSAGE;
	}

	public String getOperator() {
		// A code set through setActionType that is not listed falls to "?".
		switch (actionType) {
		case CALL_SERVICE:
		case RETURN_SERVICE:
			return "!!";
		case RECEIVE_CALL:
		case RECEIVE_RESULT:
			return "??";
		case EMIT_MESSAGE:
			return "!";
		default:
			return "?";
		}
	}

	public String getChannel() {
		return channel;
	}

	public Object getInterlocutorSet() {
		return channel;
	}

	public String getCommunicationName() {
		return communicationName;
	}

	public List<KmlExpression> getParameters() {
		return parameters;
	}

	public void setParameters(ArrayList<KmlExpression> parameters) {
		this.parameters = parameters;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public boolean isCommunication() {
		return true;
	}

	public Object getCommunicationAction() {
		return this;
	}

	public String toString() {
		// Example: channel srv, "!!", get with x and 1 gives "srv!!get(x, 1)".
		return channel + getOperator() + communicationName + "(" + join(parameters, ", ") + ")";
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
