# test data of ${component_name}
<#list component_vars as v>
${v.vname}=
</#list>
