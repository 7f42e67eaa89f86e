package costo.graph.expressions;

import java.util.ArrayList;
import java.util.List;

import costo.graph.KmlElement;
import costo.graph.types.CostoType;

public abstract class KmlExpression extends KmlElement {

	protected CostoType type;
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

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}

	public boolean isCommunication() {
		return false;
	}

	public Object getCommunicationAction() {
		return null;
	}

	public abstract KmlExpression deepCopy();

	protected <E extends KmlExpression> E copyInfo(E copy) {
		copy.setPosition(line, column);
		copy.setLastLine(lastLine);
		copy.setType(type);
		copy.setRawValue(rawValue);
		return copy;
	}

	protected static ArrayList<KmlExpression> copyList(List<KmlExpression> list) {
		if (list == null)
			return null;
		ArrayList<KmlExpression> result = new ArrayList<KmlExpression>();
		for (KmlExpression e : list)
			result.add(e.deepCopy());
		return result;
	}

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
