package ${package};

<#list imports as i>
import ${i};
</#list>
import ${package_lib}.${class_lib};

public class ${name} {

	public static void main(String[] args) {
		ServiceEvolutionValidator validator = new ServiceEvolutionValidator(new ${component_class_name}(), new ${class_lib}());
		validator.validate("${xml_path?j_string}");
	}
}
