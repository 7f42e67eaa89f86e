/*
 * RGB values for highlighting XML-like text, each held as one shared RGB instance.
 */
package obnonix.ui.editorstest;

import org.eclipse.swt.graphics.RGB;

public interface IXMLColorConstants {
	RGB STRING = new RGB(0, 128, 0);
	RGB GREYTAG = new RGB(128, 128, 128);
	RGB CODE = new RGB(0, 0, 0);
	RGB TAG = new RGB(0, 0, 128);
	RGB STR_TAG = new RGB(128, 0, 64);
	RGB COMMENT = new RGB(63, 127, 95);
}
