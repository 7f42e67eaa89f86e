/*
 * Connects two service ends of an assembly and records which end is the provided one. The
 * constructor registers the new link on both ends and adds it to the link list of each end's
 * component variable. Building a Link therefore changes the ends and their component variables.
 */
package costo.graph;

/** @name : p-r first, second (provided end first) or r-p (required end first) */
public class Link extends KmlElement {

	private String name;
	private ServiceIdentifier first;
	private ServiceIdentifier second;
	private boolean providedFirst;

	public Link(String name, ServiceIdentifier first, ServiceIdentifier second, boolean providedFirst) {
		this.name = name;
		this.first = first;
		this.second = second;
		this.providedFirst = providedFirst;
		// Both ends get a back-reference, and only an end that has a component variable is added
		// to that variable's link list.
		for (ServiceIdentifier end : new ServiceIdentifier[] { first, second }) {
			end.setLink(this);
			if (end.getCompVar() != null)
				end.getCompVar().getLinks().add(this);
		}
	}

	public ServiceIdentifier getFirst() {
		return first;
	}

	public ServiceIdentifier getSecond() {
		return second;
	}

	public ServiceIdentifier getProvided() {
		// With providedFirst true, first is provided and second is required; getRequired returns
		// the opposite end.
		return providedFirst ? first : second;
	}

	public ServiceIdentifier getRequired() {
		return providedFirst ? second : first;
	}

	public ServiceIdentifier getOther(ServiceIdentifier end) {
		// Matching uses ServiceIdentifier.equals, which compares the "var.service" text. Any end
		// other than first, including one that matches neither end, gets first.
		return first.equals(end) ? second : first;
	}

	public String toString() {
		return "@" + name + " : " + (providedFirst ? "p-r " : "r-p ") + first + ", " + second;
	}
}
