package ${package};

public enum ${name} {
	<#list values as v>${v}<#sep>, </#sep></#list>;
<#list fields as f>

	<#if f.modifiers?has_content>${f.modifiers} </#if>${f.type} ${f.name};
</#list>
}
