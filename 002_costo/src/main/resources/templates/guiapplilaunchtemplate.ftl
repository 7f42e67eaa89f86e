package ${package};

import costo.kml2java.framework.*;

public class MONITORED_APPLICATION_${name} {

	public static void main(String[] args) {
		${name} appli = new ${name}();
		new KmlMonitor(appli).setVisible(true);
<#if autorun != "">
		appli.run("${autorun}");
</#if>
	}
}
