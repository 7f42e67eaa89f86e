<#macro field f>
	<#if f.modifiers?has_content>${f.modifiers} </#if>${f.type} ${f.name}<#if f.array??> = new ${f.value}<#elseif f.isconst> = ${f.value}<#elseif f.needsconstruction??> = new ${f.type}()</#if>;
</#macro>
package ${package};

import costo.kml2java.framework.*;
import costo.kml2java.framework.kmllibs.*;
<#list imports as i>
import ${i};
</#list>

public class ${name} extends KmlService<#if provided> implements IProvidedService</#if> {
	protected ${owner} owner;
<#list constants![] as f>
<@field f/>
</#list>
<#list parameters![] as f>
<@field f/>
</#list>
<#list fields as f>
<@field f/>
</#list>

	public ${name}(${owner} owner) {
		super("${servicename}", ${provided?c});
		this.owner = owner;
<#list channels as c>
		addChannel("${c}");
</#list>
<#if haslts>
		setLTS(new ${name}LTS(this));
</#if>
	}

	public void init() {
<#list initfields as i>
		${i};
</#list>
	}
<#if return>

	public ${returntype} getReturnValue() {
		return Result;
	}
</#if>
<#list (parameters![]) + fields as f>

	public ${f.type} ${f.gettername}() {
		return ${f.name};
	}
<#if f.hassetter>

	public void ${f.settername}(${f.type} ${f.name}) {
		this.${f.name} = ${f.name};
	}
</#if>
</#list>
<#list methods as m>

	<#if m.modifiers?trim?has_content>${m.modifiers?trim} </#if>${m.returntype} ${m.signature} {
<#if m.debug??>
		// ${m.debug?replace("\\s+", " ", "r")}
</#if>
		${m.body?replace("\n", "\n\t\t")};
	}
</#list>
<#list transitionsmethods as m>

	<#if m.modifiers?trim?has_content>${m.modifiers?trim} </#if>${m.returntype} ${m.signature} {
<#if m.debug??>
		// ${m.debug?replace("\\s+", " ", "r")}
</#if>
		${m.body?replace("\n", "\n\t\t")};
	}
</#list>
}
