/*
 * A mutable holder for a test's name, description, input and output Variable maps keyed by string,
 * and a KmlExpression. Its getters and setters hand out and replace the field references directly.
 */
package drasaro.testconfig;

import costo.graph.Variable;
import costo.graph.expressions.KmlExpression;

import java.util.HashMap;
import java.util.Map;

public class TestIntention {
	
	private String name;	
	private String description;
	
	/**
	 * Both maps start empty rather than null, but a setter can replace them with any map,
	 * including null.
	 */
	Map<String,Variable> abstrinputdata=new HashMap<>();
	Map<String,Variable> abstroutputdata=new HashMap<>();
	/**
	 * Stays null until setOracle is called.
	 */
	KmlExpression oracle; 


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	/**
	 * Returns the live map, so a caller's changes alter this object's state.
	 */
	public Map<String, Variable> getAbstrinputdata() {
		return abstrinputdata;
	}


	public void setAbstrinputdata(Map<String, Variable> abstrinputdata) {
		this.abstrinputdata = abstrinputdata;
	}


	public Map<String, Variable> getAbstroutputdata() {
		return abstroutputdata;
	}


	public void setAbstroutputdata(Map<String, Variable> abstroutputdata) {
		this.abstroutputdata = abstroutputdata;
	}


	public KmlExpression getOracle() {
		return oracle;
	}


	public void setOracle(KmlExpression oracle) {
		this.oracle = oracle;
	}
	
	

}
