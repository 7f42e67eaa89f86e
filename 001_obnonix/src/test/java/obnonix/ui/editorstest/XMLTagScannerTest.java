/*
 * Checks the colour and font style that XMLTagScanner gives to pieces of a sample text. Each test
 * scans a string held in a JFace Document and keeps the TextAttribute of every token under the
 * token's exact text. It then compares the foreground RGB and the style with the
 * IXMLColorConstants values.
 */
package obnonix.ui.editorstest;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

public class XMLTagScannerTest {

	@Test
	public void coloursKmlText() {
		HashMap<String, TextAttribute> found = scan("COMPONENT V # note\n provided s() : Old \"txt\"\n i -- x := 1 --> f");
		check(found.get("COMPONENT"), IXMLColorConstants.STR_TAG, SWT.BOLD);
		check(found.get("provided"), IXMLColorConstants.TAG, SWT.BOLD);
		check(found.get("Old"), IXMLColorConstants.GREYTAG, SWT.BOLD);
		// The comment token runs to the end of its line and takes the line break with it, so the
		// key ends in "\n".
		check(found.get("# note\n"), IXMLColorConstants.COMMENT, SWT.NORMAL);
		check(found.get("\"txt\""), IXMLColorConstants.STRING, SWT.NORMAL);
		check(found.get("-- x := 1 -->"), IXMLColorConstants.CODE, SWT.NORMAL);
	}

	@Test
	public void coloursDashKeywords() {
		// The dash-joined words r-p and p-r must come out as whole keyword tokens rather than
		// being split at the dash.
		HashMap<String, TextAttribute> found = scan("@l : r-p u.s, b.s\n@m : p-r b.t, u.t");
		check(found.get("r-p"), IXMLColorConstants.TAG, SWT.BOLD);
		check(found.get("p-r"), IXMLColorConstants.TAG, SWT.BOLD);
	}

	private HashMap<String, TextAttribute> scan(String text) {
		Document doc = new Document(text);
		XMLTagScanner scanner = new XMLTagScanner(new ColorManager());
		// The range must be set before the first nextToken call.
		scanner.setRange(doc, 0, doc.getLength());
		HashMap<String, TextAttribute> found = new HashMap<String, TextAttribute>();
		// The loop stops at the EOF token. Tokens whose data is not a TextAttribute are dropped,
		// and a text seen twice keeps the attribute of its last token.
		for (IToken t = scanner.nextToken(); !t.isEOF(); t = scanner.nextToken())
			if (t.getData() instanceof TextAttribute)
				found.put(text.substring(scanner.getTokenOffset(), scanner.getTokenOffset() + scanner.getTokenLength()), (TextAttribute) t.getData());
		return found;
	}

	private void check(TextAttribute attr, RGB rgb, int style) {
		// A text that never became a token gives a null attr, so the test fails here with a
		// NullPointerException.
		assertEquals(rgb, attr.getForeground().getRGB());
		assertEquals(style, attr.getStyle());
	}
}
