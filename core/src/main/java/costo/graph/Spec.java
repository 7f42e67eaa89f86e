/*
 * Static helpers: a process-wide counter that hands out increasing indexes, and three formatters
 * that join collections, maps and maps of collections into text with a caller-given prefix,
 * separator and suffix.
 */
package costo.graph;

import java.util.Collection;
import java.util.Map;
import java.util.StringJoiner;

public class Spec {

	/**
	 * Shared by all callers and never reset. It starts at 0 and wraps to negative after
	 * Integer.MAX_VALUE calls.
	 */
	private static int index = 0;

	public static synchronized int getIndex() {
		// synchronized makes concurrent callers receive distinct values.
		return index++;
	}

	public static String listToString(Collection<?> items, String prefix, String separator, String suffix) {
		StringJoiner sj = new StringJoiner(separator, prefix, suffix);
		for (Object o : items)
			sj.add(String.valueOf(o));
		return sj.toString();
	}

	public static String mapToString(Map<String, ?> map, String prefix, String keySeparator, String separator, String suffix) {
		StringJoiner sj = new StringJoiner(separator, prefix, suffix);
		for (Map.Entry<String, ?> e : map.entrySet())
			sj.add(e.getKey() + keySeparator + e.getValue());
		return sj.toString();
	}

	public static String maplistToString(Map<String, ? extends Collection<?>> map, String prefix, String keySeparator, String separator,
			String suffix, String listPrefix, String listSeparator, String listSuffix) {
		StringJoiner sj = new StringJoiner(separator, prefix, suffix);
		for (Map.Entry<String, ? extends Collection<?>> e : map.entrySet())
			sj.add(e.getKey() + keySeparator + listToString(e.getValue(), listPrefix, listSeparator, listSuffix));
		return sj.toString();
	}
}
