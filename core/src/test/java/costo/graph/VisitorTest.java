/*
 * Loads components from .kcp files through ReaderTest.load, runs a VariableUsageComponentVisitor
 * over one of their services, and checks which component variables the resulting VariableUsage
 * reports as read and as modified.
 */
package costo.graph;

import static costo.graph.ReaderTest.load;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

import costo.graph.visitors.VariableUsage;
import costo.graph.visitors.VariableUsageComponentVisitor;

public class VisitorTest {

	@Test
	public void variableUsageDescribesTheAcceptingService() {
		Component c = load("Vending.kcp");
		Map<String, Variable> vars = c.getVariables();
		Service vend = c.getService("vend");
		// The visitor is built with the refill service but accepted by vend, and the expected sets
		// describe vend.
		VariableUsageComponentVisitor v = new VariableUsageComponentVisitor(c.getService("refill"));
		vend.accept(v);
		VariableUsage u = v.getVariableUsage();
		// The visit stores its result on the accepting service under the "variablevisit" property,
		// so both routes return the same object.
		assertSame(u, vend.getProperty("variablevisit"));
		HashSet<Variable> both = new HashSet<Variable>(Arrays.asList(vars.get("credit"), vars.get("stock")));
		assertEquals(both, u.getReadVarlist());
		// In Vending.kcp, vend both reads and modifies credit and stock, so the two sets are
		// equal.
		assertEquals(both, u.getModifiedVarlist());
	}

	@Test
	public void variableUsageOfReceivesArraysAndIfs() {
		Component c = load("Counter.kcp");
		Map<String, Variable> vars = c.getVariables();
		Service count = c.getService("count");
		// This time the visitor is built with the same service that accepts it.
		count.accept(new VariableUsageComponentVisitor(count));
		// The result is read back only through the property, which returns an untyped value and
		// needs the cast.
		VariableUsage u = (VariableUsage) count.getProperty("variablevisit");
		assertEquals(new HashSet<Variable>(Arrays.asList(vars.get("n"), vars.get("k"))), u.getReadVarlist());
		assertEquals(new HashSet<Variable>(Arrays.asList(vars.get("m"), vars.get("t"))), u.getModifiedVarlist());
	}
}
