# Costo generated mock giving the value of ${var_name}
COMPONENT ${mock_name}
INTERFACE
  provides : {value, conf}
  requires : {}
  config : {conf}
USES {${libs_used}}
VARIABLES
  ${provided} : ${return_type}
SERVICES
  provided conf(v : ${return_type})
  Behavior
    Init i
    Final f
    {
      i -- ${provided} := v --> f
    }
  End

  provided value() : ${return_type}
  Behavior
    Init i
    Final f
    {
      i -- __CALLER!!value(${provided}) --> f
    }
  End
END_SERVICES
