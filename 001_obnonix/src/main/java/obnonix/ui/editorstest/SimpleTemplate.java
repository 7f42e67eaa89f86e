/*
 * Holds one completion template: a prefix, a description shown to the user, the text to insert and
 * an optional icon. Templates sort by description, and two templates are equal when description,
 * prefix and value all match; the icon is not compared.
 */
package obnonix.ui.editorstest;

import org.eclipse.swt.graphics.Image;

public class SimpleTemplate implements Comparable<SimpleTemplate> {
	private String templatePrefix;
	private Image icon;
	private String templateDescription, templateValue;
	public String getTemplateDescription() {
		return templateDescription;
	}

	public SimpleTemplate(String templatePrefix, String templateName, String templateValue) {
		this(templatePrefix, templateName, templateValue, null);
	}
	
	public SimpleTemplate(String templatePrefix, String templateName,
			String templateValue, Image icon) {
		super();
		this.templatePrefix = templatePrefix;
		this.templateDescription = templateName;
		this.templateValue = templateValue;
		this.icon = icon;
	}	
	
	/**
	 * With only a name and a value, the value also serves as the prefix.
	 */
	public SimpleTemplate(String templateName,
			String templateValue) {
		// TODO !!! Is templateValue also a suitable prefix?
		this(templateValue, templateName, templateValue, null);
	}
	
	public String getTemplatePrefix() {
		return templatePrefix;
	}

	public void setTemplatePrefix(String templatePrefix) {
		this.templatePrefix = templatePrefix;
	}

	public void setTemplateDescription(String templateName) {
		this.templateDescription = templateName;
	}

	public String getTemplateValue() {
		return templateValue;
	}

	public void setTemplateValue(String templateValue) {
		this.templateValue = templateValue;
	}

	@Override
	public int compareTo(SimpleTemplate o) {
		// Sorting needs every description to be non-null, since a null one on either side throws.
		return templateDescription.compareTo(o.templateDescription);
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof SimpleTemplate))
			return false;
		SimpleTemplate simp = (SimpleTemplate) obj;
		// The other template's three fields must be non-null, or this throws instead of returning
		// false.
		if (simp.templateDescription.equals(templateDescription) && simp.templatePrefix.equals(templatePrefix) && simp.templateValue.equals(templateValue))
			return true;
		return false;
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}
	
}
