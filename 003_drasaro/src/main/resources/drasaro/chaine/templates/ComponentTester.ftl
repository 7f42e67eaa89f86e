<#assign serv = sut.service>
<#assign returns = serv.returnCostoType?? && serv.returnCostoType.name != "Void">
<#assign decls = []>
<#assign loads = []>
<#list intention.variables?values as v>
<#assign decls = decls + [v.name + " : " + v.type]>
<#assign loads = loads + [v.name + " := getData(\"" + v.name + "\", \"" + v.type + "\")"]>
</#list>
<#list intention.constants?values as v>
<#assign decls = decls + [v.name + " : " + v.type]>
<#if !(returns && sut.result?? && sut.result.name == v.name)>
<#assign loads = loads + [v.name + " := getData(\"" + v.name + "\", \"" + v.type + "\")"]>
</#if>
</#list>
<#assign args = []>
<#list sut.variables as p>
<#if sut.servParams[p.name]??>
<#assign args = args + [sut.servParams[p.name].name]>
<#else>
<#if !intention.variables[p.name]?? && !intention.constants[p.name]??>
<#assign decls = decls + [p.name + " : " + p.type]>
<#assign loads = loads + [p.name + " := getData(\"" + p.name + "\", \"" + p.type + "\")"]>
</#if>
<#assign args = args + [p.name]>
</#if>
</#list>
<#if returns && sut.result?? && !intention.variables[sut.result.name]?? && !intention.constants[sut.result.name]??>
<#assign decls = decls + [sut.result.name + " : " + serv.returnCostoType.name]>
</#if>
<#assign oracle = []>
<#list intention.properties?values as p><#assign oracle = oracle + ["(" + p + ")"]></#list>
# Costo generated tester of the test intention ${intention.name}
COMPONENT ${tester_name}
INTERFACE
  provides : {${testcase}}
  requires : {${serv.name}}
USES {${costoLibs?split(",")?map(l -> l?trim)?filter(l -> l != "DEFAULT")?join(", ")}}
SERVICES
  provided ${testcase}() : Boolean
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
<#if loads?has_content>
      i -- ${loads?join("; ")} --> e1,
<#else>
      i -- [true] --> e1,
</#if>
      e1 -- <#if returns && sut.result??>${sut.result.name} := </#if>_${serv.name}!!${serv.name}(${args?join(", ")}) --> e2,
      e2 -- __CALLER!!${testcase}(<#if oracle?has_content>${oracle?join(" and ")}<#else>true</#if>) --> f
    }
  End

  required ${serv.signature}
  End
END_SERVICES
