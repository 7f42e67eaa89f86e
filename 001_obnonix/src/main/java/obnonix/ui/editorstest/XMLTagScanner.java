/*
 * Colours component source text by trying an ordered list of rules at each position, where the
 * first rule that matches decides the token. Keywords and structuring keywords share one word rule
 * with different bold colours, grey words have a rule of their own, and text from -- to --> is
 * coloured as code. The remaining rules handle # comments, quoted strings and whitespace, with
 * every colour taken from the ColorManager passed in.
 */
package obnonix.ui.editorstest;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWhitespaceDetector;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;

public class XMLTagScanner extends RuleBasedScanner {

	/**
	 * Word matching is case-sensitive, so these words are distinct from upper-case structuring
	 * keywords such as PROPERTIES.
	 */
	public final static String[] KEYWORDS = { "provides", "requires", "config", "autorun", 
		"provided", "required", "Interface", "subprovides", 
		"calrequires", "extrequires", "intrequires", "Behavior", "Behaviour",
		"Sequence", "Init", "Final", "Terminal", "End", "Pre", "Post",
		"RedefinedPre", "RedefinedPost", "Properties", "Virtual", "Variables","Initialization",
		"Assembly", "Configuration", "Components", "Assemblies", "Links", "sublinks",
		 "context", "mapping", "message", "owned", "Def", "With", "From", "Weaker","Stronger",
		 "p-p", "r-r", "p-r", "r-p"
		 };
	
	public final static String[] GREYWORDS = { "Old", "SendResult", "Unchanged", "--", "-->" };
	
	public final static String[] STRUCTURING_KEYWORDS = { "APPLICATION",
							"DESCRIPTION", "TEST_INTENTION", "INPUT", "OUTPUT", "ORACLE", // "APP" and "TEST" headers
							"COMPONENT", "INTERFACE", "USES", "TYPES", "CONSTANTS", "VARIABLES",
							"INITIALIZATION", "INVARIANT", "PROPERTIES", "SERVICES", "SERVICE_PROPERTIES", "END_SERVICES",
							"COMPOSITION", "END_COMPOSITION", "ASSEMBLY", "INSTALLATIONS"
							};
	
	public XMLTagScanner(ColorManager manager) {	
		IToken string = new Token(new TextAttribute(manager
				.getColor(IXMLColorConstants.STRING)));	
		
		IToken grey = new Token(new TextAttribute(manager
				.getColor(IXMLColorConstants.GREYTAG),null,SWT.BOLD));
		
		IToken code = new Token(new TextAttribute(manager
				.getColor(IXMLColorConstants.CODE)));
		
		IToken keyword = new Token(new TextAttribute(manager
				.getColor(IXMLColorConstants.TAG),null,SWT.BOLD)); // bold
		
		IToken structuring_keyword = new Token(new TextAttribute(manager
				.getColor(IXMLColorConstants.STR_TAG),null,SWT.BOLD)); // bold

		Token comment = new Token(new TextAttribute(manager.getColor(IXMLColorConstants.COMMENT)));
		
		// Word rule for keywords and structuring keywords
		WordRule rule = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				return Character.isJavaIdentifierStart(c);
			}

			public boolean isWordPart(char c) {
				// Allowing '-' inside a word lets p-p, r-r, p-r and r-p match as single keywords;
				// a word must still begin with a Java identifier character.
				return Character.isJavaIdentifierPart(c) || c == '-';
			}
		});
		/// the same for greywords
		WordRule greywordRule = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				return Character.isJavaIdentifierStart(c);
			}

			public boolean isWordPart(char c) {
				// Because '-' is not a word part here, a grey word followed by a hyphen is still
				// read as the bare word.
				return Character.isJavaIdentifierPart(c);
			}
		});
		
		for (String element : KEYWORDS)
		rule.addWord(element, keyword);

		for (String element : GREYWORDS)
			greywordRule.addWord(element, grey);

		for (String element : STRUCTURING_KEYWORDS)
			rule.addWord(element, structuring_keyword);
		
		// Code regions may span lines and end at the first --> after the opening --.
		IRule codeRule = new MultiLineRule("--", "-->", code);
		
		// Order matters here. The code rule sees -- before any word rule, and a word found in no
		// list yields no token, so the later rules still get their chance. The # rule runs to the
		// end of the line, and both string rules let a backslash escape the closing quote.
		setRules(new IRule[] {codeRule, greywordRule, rule,
				new SingleLineRule("#", null, comment),
				new SingleLineRule("\"", "\"", string, '\\'),
				new SingleLineRule("'", "'", string, '\\'),
				new WhitespaceRule(new IWhitespaceDetector() {
					public boolean isWhitespace(char c) {
						return Character.isWhitespace(c);
					}
				}) });
	}
}
