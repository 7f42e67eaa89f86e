/*
 * Declares no rules or tokens beyond those RuleBasedScanner already provides.
 */
package obnonix.ui.editorstest;

import org.eclipse.jface.text.rules.RuleBasedScanner;

public class XMLScanner extends RuleBasedScanner {
}
