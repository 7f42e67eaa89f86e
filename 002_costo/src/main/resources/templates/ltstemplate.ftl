package ${package};

<#list imports as i>
import ${i};
</#list>

public class ${name} extends KmlLTS {

	public ${name}(${servicename} service) {
		super(service, "${initialstate}");
<#list states as s>
		addState("${s.name}", ${s.isfinal?c}, ${s.isterminal?c}<#list s.outgoing as o>, "${o}"</#list>);
</#list>
<#list transitions as t>
<#if t.iscomm>
		addTransition("${t.name}", "${t.label}", "${t.channel}", "${t.message}", ${t.commtype?c});
<#else>
		addTransition("${t.name}", "${t.label}");
</#if>
</#list>
	}
}
