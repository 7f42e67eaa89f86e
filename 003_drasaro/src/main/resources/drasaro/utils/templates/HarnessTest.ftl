<#assign vars = []>
<#list components as c><#list c.variables as v><#assign vars = vars + [v.name + " : " + v.type + " := getData(\"" + v.value + "\", \"" + v.type + "\")"]></#list></#list>
<#list init_vars as v><#assign vars = vars + [v.vname + " : " + v.type + " := getData(\"" + v.name + "\", \"" + v.type + "\")"]></#list>
<#assign confs = []>
<#list components as c><#if c.conf_params?has_content><#assign confs = confs + [c.name + ".conf(" + c.conf_params + ")"]></#if></#list>
<#list components_assembly as c><#assign confs = confs + [c.name + ".conf(" + c.conf_params + ")"]></#list>
# Costo generated test harness of ${cut.name} : ${cut.type}
APPLICATION ${app_name}
INTERFACE
  provides : {${itf_provided}}
  requires : {${itf_required}}
<#if itf_config?has_content>
  config : {${itf_config}}
</#if>
<#if itf_autorun?has_content>
  autorun : {${itf_autorun}}
</#if>
USES {${libs_used}}
<#if vars?has_content>
VARIABLES
<#list vars as v>
  ${v}<#sep>;</#sep>
</#list>
</#if>
COMPOSITION
  Assembly
    Components
      ${tester.name} : ${tester.type}<#list components as c>;
      ${c.name} : ${c.type}</#list><#list components_assembly as c>;
      ${c.name} : ${c.type}</#list>
    Links
<#list assemblies as a>
      @${a.name} : ${a.type} ${a.service1}, ${a.service2}<#sep>;</#sep>
</#list>
<#if confs?has_content>
    Configuration
<#list confs as c>
      ${c}<#sep>;</#sep>
</#list>
</#if>
  End
END_COMPOSITION
