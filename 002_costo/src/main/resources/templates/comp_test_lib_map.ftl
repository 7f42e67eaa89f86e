package ${package};

<#list imports as i>
import ${i};
</#list>
import java.util.HashMap;

public class ${name} extends HashMap<String, IProvidedService> {
}
