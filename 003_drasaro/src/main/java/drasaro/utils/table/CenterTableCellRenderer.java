/*
 * Renders Swing table cells with their content centered both horizontally and vertically, set once
 * in the constructor.
 */
package drasaro.utils.table;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class CenterTableCellRenderer extends DefaultTableCellRenderer
{
	public CenterTableCellRenderer()
	{
		setHorizontalAlignment( SwingConstants.CENTER );
		setVerticalAlignment( SwingConstants.CENTER );
	}
}
