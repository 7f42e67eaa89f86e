package ${package};

import costo.kml2java.framework.*;

public class APPLICATION_${name} {

	public static void main(String[] args) {
		${name} appli = new ${name}();
<#if autorun != "">
		appli.run("${autorun}");
</#if>
	}
}
