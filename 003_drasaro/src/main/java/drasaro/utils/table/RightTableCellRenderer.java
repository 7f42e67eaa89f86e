/*
 * Renders Swing table cells right-aligned horizontally and centered vertically, with both
 * alignments set once in the constructor.
 */
package drasaro.utils.table;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class RightTableCellRenderer extends DefaultTableCellRenderer
{
	public RightTableCellRenderer()
	{
		setHorizontalAlignment( SwingConstants.RIGHT );
		setVerticalAlignment( SwingConstants.CENTER );
	}
}
