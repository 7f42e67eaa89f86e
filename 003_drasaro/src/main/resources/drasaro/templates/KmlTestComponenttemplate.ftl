# Costo generated test component
# init: ${SUTinitsequence}
# call: ${SUTcall}
# oracle: ${SUToracle}
COMPONENT ${tcname}
INTERFACE
  provides : {}
  requires : {${requirednamelist}}
USES {${liblist?split(",")?map(l -> l?trim)?filter(l -> l != "DEFAULT")?join(", ")}}
<#if vars?has_content>
VARIABLES
<#list vars as v>
  ${v.name} : ${v.type}<#sep>;</#sep>
</#list>
</#if>
SERVICES
<#list requiredsigs as sig>
  required ${sig}
  End
</#list>
END_SERVICES
