/*
 * Adds nothing to the JFace default double-click selection behaviour.
 */
package obnonix.ui.editorstest;

import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;

public class XMLDoubleClickStrategy extends DefaultTextDoubleClickStrategy {
}
