package obnonix.ui.editorstest;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

public class XMLPartitionScanner extends RuleBasedPartitionScanner {
	/**
	 * Only KML_COMMENT is produced by the rules below.
	 */
	public final static String KML_COMMENT = "__xml_comment";
	public final static String XML_TAG = "__xml_tag";
	public final static String KML_SERVICE = "kmlService";
 
		
	public XMLPartitionScanner() {
		IToken kmlComment = new Token(KML_COMMENT);
		IPredicateRule[] rules = new IPredicateRule[1];
		// Rule for block comments.
		rules[0] = new MultiLineRule("/*", "*/", kmlComment);
 
		setPredicateRules(rules);
	}
}
