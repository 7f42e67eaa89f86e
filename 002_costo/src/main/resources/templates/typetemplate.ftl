<#macro field f>
	<#if f.modifiers?has_content>${f.modifiers} </#if>${f.type} ${f.name}<#if f.array??> = new ${f.value}<#elseif f.isconst> = ${f.value}<#elseif f.needsconstruction??> = new ${f.type}()</#if>;
</#macro>
package ${package};

import costo.kml2java.framework.*;
import costo.kml2java.framework.kmllibs.*;

public class ${name}<#if extends??> ${extends}</#if> {
<#list constants![] as f>
<@field f/>
</#list>
<#list fields![] as f>
<@field f/>
</#list>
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
<#list methods![] as m>

	<#if m.modifiers?trim?has_content>${m.modifiers?trim} </#if>${m.returntype} ${m.signature} {
		${m.body?replace("\n", "\n\t\t")};
	}
</#list>
}
