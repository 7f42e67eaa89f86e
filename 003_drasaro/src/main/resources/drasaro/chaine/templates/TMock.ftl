<#assign type = mock.type.name>
# Costo generated mock giving a ${type} value
COMPONENT ${mock.compVar.typeName}
INTERFACE
  provides : {value, conf}
  requires : {}
  config : {conf}
USES {${libs_used?split(",")?map(l -> l?trim)?filter(l -> l != "DEFAULT")?join(", ")}}
VARIABLES
  data : ${type}
SERVICES
  provided conf(v : ${type})
  Behavior
    Init i
    Final f
    {
      i -- data := v --> f
    }
  End

  provided value() : ${type}
  Behavior
    Init i
    Final f
    {
      i -- __CALLER!!value(data) --> f
    }
  End
END_SERVICES
