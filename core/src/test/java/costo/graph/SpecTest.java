/*
 * Checks the text that Spec's static formatters build from lists and from maps of library names to
 * KmlSignature lists, by comparing exact expected strings.
 */
package costo.graph;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import costo.graph.expressions.KmlSignature;
import costo.graph.types.CostoInteger;
import costo.graph.types.CostoType;

public class SpecTest {

	@Test
	public void formatsListsAndMaps() {
		// The prefix "forall " goes once before the items, ";" goes between them, and the empty
		// suffix adds nothing after "y".
		assertEquals("forall x;y", Spec.listToString(Arrays.asList("x", "y"), "forall ", ";", ""));
		ArrayList<CostoType> ints = new ArrayList<CostoType>(Arrays.asList(CostoInteger.instance));
		// A LinkedHashMap keeps insertion order, so LIB is formatted before OTHER and the expected
		// strings stay fixed.
		Map<String, ArrayList<KmlSignature>> m = new LinkedHashMap<String, ArrayList<KmlSignature>>();
		m.put("LIB", new ArrayList<KmlSignature>(Arrays.asList(new KmlSignature("f", ints, CostoInteger.instance),
				new KmlSignature("g", new ArrayList<CostoType>(), CostoInteger.instance))));
		m.put("OTHER", new ArrayList<KmlSignature>(Arrays.asList(new KmlSignature("h", ints, CostoInteger.instance))));
		// Each key is written with "in " before the first and "\n in " before later ones, then
		// "\n"; its signatures get "   " before the first, "\n   " between them and "\n" after the
		// last, with the question text last.
		assertEquals("in LIB\n   f(Integer) : Integer\n   g() : Integer\n\n in OTHER\n   h(Integer) : Integer\n\n Do you want to add them now ? ",
				Spec.maplistToString(m, "in ", "\n", "\n in ", "\n Do you want to add them now ? ", "   ", "\n   ", "\n"));
		// Here each key's list appears in its bracketed default form, and the second key gets only
		// "\n" before it, with no "in ".
		assertEquals("in LIB\n[f(Integer) : Integer, g() : Integer]\nOTHER\n[h(Integer) : Integer]\n Do you want to add them now ? ",
				Spec.mapToString(m, "in ", "\n", "\n", "\n Do you want to add them now ? "));
	}
}
