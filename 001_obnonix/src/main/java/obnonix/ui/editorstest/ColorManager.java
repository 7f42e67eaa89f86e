/*
 * Creates one SWT Color per RGB value on first request, hands back the cached one after that, and
 * dispose releases all of them.
 */
package obnonix.ui.editorstest;

import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class ColorManager {

	private HashMap<RGB, Color> colorTable = new HashMap<RGB, Color>();

	public void dispose() {
		for (Color color : colorTable.values())
			color.dispose();
		// Clearing after disposal keeps getColor from handing out colors that are already
		// disposed.
		colorTable.clear();
	}

	public Color getColor(RGB rgb) {
		Color color = colorTable.get(rgb);
		if (color == null) {
			color = new Color(rgb);
			colorTable.put(rgb, color);
		}
		return color;
	}
}
