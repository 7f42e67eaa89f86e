package costo.graph;

/** var.service: an end of a link, or a mock end-point */
public class ServiceIdentifier extends KmlElement {

	private ComponentVariable compVar;
	private Service serv;
	private String varName;
	private String typeName;
	private String serviceName;
	private Link link;

	public ServiceIdentifier(ComponentVariable compVar, Service serv) {
		this.compVar = compVar;
		this.serv = serv;
	}

	public ServiceIdentifier(String varName, String typeName, int line, int column) {
		this.varName = varName;
		this.typeName = typeName;
		setPosition(line, column);
	}

	public ComponentVariable getCompVar() {
		return compVar;
	}

	public Service getServ() {
		return serv;
	}

	public String getVarName() {
		return varName != null ? varName : getCompVarName();
	}

	public String getCompVarName() {
		return compVar != null ? compVar.getVarName() : varName;
	}

	public String getServiceName() {
		return serv != null ? serv.getName() : serviceName;
	}

	/** the service name when the service itself is unknown */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/** the link of the assembly that has this end, also for an end built anew */
	public Link getLink() {
		if (link == null && compVar != null)
			for (Link l : compVar.getLinks())
				if (equals(l.getFirst()) || equals(l.getSecond()))
					return l;
		return link;
	}

	public void setLink(Link link) {
		this.link = link;
	}

	public boolean equals(Object o) {
		return o instanceof ServiceIdentifier && toString().equals(o.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		return getCompVarName() + "." + getServiceName();
	}
}
