<#assign serv = sut.service>
<#assign vars = []>
<#list inputVars?keys as v><#assign vars = vars + [v.name + " : " + v.type + " := getData(\"" + v.name + "\", \"" + v.type + "\")"]></#list>
<#assign links = ["@lsut : p-r " + cut.compVar.varName + "." + serv.name + ", tester." + serv.name]>
<#list assemblies as a><#if a.comp1??><#assign links = links + ["@l" + a?counter + " : " + a.link + " " + a.comp1 + "." + a.service1 + ", " + a.comp2 + "." + a.service2]></#if></#list>
<#assign confs = []>
<#list tcomponents as tc><#if tc.conf?has_content><#assign confs = confs + [tc.conf]></#if></#list>
# Costo generated test harness of the test intention ${intention.name}
APPLICATION TH_${intention.name}
INTERFACE
  provides : {}
  requires : {}
USES {${costoLibs?split(",")?map(l -> l?trim)?filter(l -> l != "DEFAULT")?join(", ")}}
<#if vars?has_content>
VARIABLES
<#list vars as v>
  ${v}<#sep>;</#sep>
</#list>
</#if>
COMPOSITION
  Assembly
    Components
      tester : ${tester_name}<#list tcomponents as tc>;
      ${tc.compVar.varName} : ${tc.compVar.typeName}</#list>
    Links
<#list links as l>
      ${l}<#sep>;</#sep>
</#list>
<#if confs?has_content>
    Configuration
<#list confs as c>
      ${c}<#sep>;</#sep>
</#list>
</#if>
  End
END_COMPOSITION
