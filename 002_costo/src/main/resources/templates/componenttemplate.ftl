<#macro field f>
	<#if f.modifiers?has_content>${f.modifiers} </#if>${f.type} ${f.name}<#if f.array??> = new ${f.value}<#elseif f.isconst> = ${f.value}<#elseif f.needsconstruction??> = new ${f.type}()</#if>;
</#macro>
package ${package};

import costo.kml2java.framework.*;
import costo.kml2java.framework.kmllibs.*;
<#list imports as i>
import ${i};
</#list>

public class ${name} extends KmlComponent {
<#list constants![] as f>
<@field f/>
</#list>
<#list fields![] as f>
<@field f/>
</#list>
<#list subcomponents as s>
	${s.type} ${s.name} = new ${s.type}();
</#list>

	public ${name}() {
		super("${name}");
<#list services as s>
		addService("${s.servicename}", "${s.type}", new ${s.name}(this));
<#if s.ispromoted>
		promote("${s.servicename}", ${s.origcompname}, "${s.origservname}");
</#if>
</#list>
<#if composite>
<#list bindings as b>
		bind("${b.bname}", ${b.cclientname}, "${b.sclientname}", ${b.cservername}, "${b.sservername}");
</#list>
</#if>
<#list promotionbindings as b>
		bind("${b.bname}", ${b.cclientname}, "${b.sclientname}", <#if b.cservername == "SELF">this<#else>${b.cservername}</#if>, "${b.sservername}");
</#list>
		init();
	}

	public void init() {
<#list subcompconfig![] as c>
		${c}
</#list>
<#list initfields as i>
		${i};
</#list>
	}
<#list fields![] as f>

	public ${f.type} ${f.gettername}() {
		return ${f.name};
	}
<#if f.hassetter>

	public void ${f.settername}(${f.type} ${f.name}) {
		this.${f.name} = ${f.name};
	}
</#if>
</#list>
<#list subcomponents as s>

	public ${s.type} ${s.gettername}() {
		return ${s.name};
	}
</#list>
<#list delegatesandcalculatedvar![] as d>

	// ${d.name}<#if d.origingettername??>, from ${d.origingettername}</#if>
	public ${d.type} ${d.gettername}() {
		return ${d.value};
	}
</#list>
<#list methods as m>

	<#if m.modifiers?trim?has_content>${m.modifiers?trim} </#if>${m.returntype} ${m.signature} {
		${m.body?replace("\n", "\n\t\t")};
	}
</#list>
<#if generatesimplevue>

	public void showView() {
		new KmlSimpleView(this).setVisible(true);
	}
</#if>
}
