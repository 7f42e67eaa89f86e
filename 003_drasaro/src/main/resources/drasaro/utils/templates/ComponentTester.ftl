<#assign returns = type?? && type.name != "Void">
# Costo generated tester of ${tested_serv}
COMPONENT ${tester_name}
INTERFACE
  provides : {${testcase_name}}
  requires : {${tested_serv}}
USES {${libs_used?split(",")?map(l -> l?trim)?filter(l -> l != "DEFAULT")?join(", ")}}
SERVICES
  provided ${testcase_name}() : Boolean
<#assign decls = []>
<#list vars_sut as v><#assign decls = decls + [v.name + " : " + v.type]></#list>
<#if returns><#assign decls = decls + [variable + " : " + type.name]></#if>
<#if decls?has_content>
  Variables
<#list decls as d>
    ${d}<#sep>;</#sep>
</#list>
</#if>
  Behavior
    Init i
    Final f
    {
<#if vars_sut?has_content>
      i -- <#list vars_sut as v>${v.name} := getData("${v.value}", "${v.type}")<#sep>; </#sep></#list> --> e1,
<#else>
      i -- [true] --> e1,
</#if>
      e1 -- <#if returns>${variable} := </#if>_${tested_serv}!!${tested_serv}(<#list vars_sut as v>${v.name}<#sep>, </#sep></#list>) --> e2,
      e2 -- __CALLER!!${testcase_name}(<#if verdict?has_content>${verdict}<#else>true</#if>) --> f
    }
  End

  required ${tested_serv}(${params_tested_serv})<#if returns> : ${type.name}</#if>
  End
END_SERVICES
