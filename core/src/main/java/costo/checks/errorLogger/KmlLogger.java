package costo.checks.errorLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import costo.graph.KmlElement;

/**
 * Collects errors in the order they are logged and can regroup them by error type; getErrors
 * returns the live list and getErrorsByType a fresh map.
 */
public class KmlLogger {

	private ArrayList<KmlError> errors = new ArrayList<KmlError>();

	public void log(String message, KmlElement element, String errorType, int line, int column, String fileName) {
		errors.add(new KmlError(message, errorType, line, column, fileName));
	}

	public ArrayList<KmlError> getErrors() {
		return errors;
	}

	public Map<String, ArrayList<KmlError>> getErrorsByType() {
		// LinkedHashMap keeps types in order of first appearance, and each list keeps log order;
		// for example, errors typed A, B, A give A with the first and third errors, then B with
		// the second.
		Map<String, ArrayList<KmlError>> result = new LinkedHashMap<String, ArrayList<KmlError>>();
		for (KmlError e : errors) {
			if (!result.containsKey(e.getErrortype()))
				result.put(e.getErrortype(), new ArrayList<KmlError>());
			result.get(e.getErrortype()).add(e);
		}
		return result;
	}
}
