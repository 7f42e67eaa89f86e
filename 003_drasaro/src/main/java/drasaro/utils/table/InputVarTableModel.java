/*
 * Shows a list of variable assignments as a Swing table, one row per assignment and five fixed
 * column headers. getValueAt picks the field by column index: the variable's name, its type, the
 * concrete type, what it is mapped to, and the service to call.
 */
package drasaro.utils.table;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the assignments of the test intention variables
 */
public class InputVarTableModel extends AbstractTableModel
{
	private static final String[]	columns	= { "Variable", "Type", "Concretization", "Mapped to", "Service" };

	/**
	 * Held by reference, not copied, so the row count follows the caller's list.
	 */
	private ArrayList<AbstractVariableAssignment>	rows;

	public InputVarTableModel( ArrayList<AbstractVariableAssignment> rows )
	{
		this.rows = rows;
	}

	@Override
	public int getRowCount()
	{
		return rows.size();
	}

	@Override
	public int getColumnCount()
	{
		return columns.length;
	}

	@Override
	public String getColumnName( int column )
	{
		return columns[column];
	}

	@Override
	public Object getValueAt( int row, int column )
	{
		AbstractVariableAssignment assign = rows.get( row );
		switch ( column )
		{
			case 0:
				return assign.getAbsvar().getName();
			case 1:
				return assign.getAbsvar().getType();
			case 2:
				return assign.getConcretetype();
			case 3:
				// A parameter takes precedence over a state variable; when neither is set the cell
				// is empty.
				if ( assign.getParameter() != null )
					return assign.getParameter().getName();
				if ( assign.getStatevar() != null )
					return assign.getStatevar().getName();
				return "";
			default:
				return assign.getServiceToCall() == null ? "" : assign.getServiceToCall().toString();
		}
	}
}
