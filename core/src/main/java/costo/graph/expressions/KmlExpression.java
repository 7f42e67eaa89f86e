/*
 * The base of all expression nodes. It holds an optional CostoType and raw source text, a default
 * visitor dispatch, shallow copying, and the join helper the subclasses use for rendering.
 */
package costo.graph.expressions;

import java.util.List;

import costo.graph.KmlElement;
import costo.graph.types.CostoType;

public abstract class KmlExpression extends KmlElement implements Cloneable {

	protected CostoType type;
	/**
	 * When set, it replaces toString as the result of getRawValue.
	 */
	protected String rawValue;

	public CostoType getType() {
		return type;
	}

	public void setType(CostoType type) {
		this.type = type;
	}

	public String getRawValue() {
		return rawValue == null ? toString() : rawValue;
	}

	public void setRawValue(String rawValue) {
		this.rawValue = rawValue;
	}

	/**
	 * Subclasses without their own override are dispatched to visit(KmlExpression).
	 */
	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}

	public boolean isCommunication() {
		return false;
	}

	public Object getCommunicationAction() {
		return null;
	}

	/** a copy of this node that shares its sub-expressions */
	public KmlExpression deepCopy() {
		try {
			return (KmlExpression) clone();
		} catch (CloneNotSupportedException e) {
			// KmlExpression implements Cloneable, so Object.clone does not raise this for it; the
			// catch only converts the checked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A null list gives "". The separator goes only between items, e.g. [a, b] with ", " gives "a,
	 * b". An item that renders empty at the start leaves no separator before the next one.
	 */
	protected static String join(List<? extends Object> list, String separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null)
			for (Object o : list) {
				if (sb.length() > 0)
					sb.append(separator);
				sb.append(o);
			}
		return sb.toString();
	}
}
