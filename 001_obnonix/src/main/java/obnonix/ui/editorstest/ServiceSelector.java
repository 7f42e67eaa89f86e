package obnonix.ui.editorstest;

import costo.graph.Service;

/**
 * Decides which services are offered and what extra text each one shows.
 */
public interface ServiceSelector {
	public abstract boolean ifSelect(Service s);
	/**
	 * Set additional information (like, SendResult(exception) at the end of
	 * the service proposals)
	 */
	public abstract String additionalInfo(Service s);
}
