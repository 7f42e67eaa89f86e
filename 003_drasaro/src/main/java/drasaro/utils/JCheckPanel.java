package drasaro.utils;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * A jpanel showing a list of values with checkboxes to select some of them
 * 
 *
 */
public class JCheckPanel extends JPanel {
	/** the values to display */
	private ArrayList values;
	/** the boxes*/
	private ArrayList<JCheckBox> boxes;
	
	/**
	 * constructor
	 */
	public JCheckPanel() {
		// Leaves values and boxes null, so getSelected and getSelectedIDs return null on a panel
		// built this way.
		this.setBackground(new Color(248,248,255));
	}
	
	/** constructor
	 * 
	 * @param val the list of values (must be composed of strings)
	 * @param selected not used, all values are displayed as unselected
	 * @param IDs list of ids
	 */
	public JCheckPanel(ArrayList val, boolean selected,ArrayList<String> IDs) {
		this.setBackground(new Color(248,248,255));
		values = val;
		boxes = new ArrayList<JCheckBox>();
		// One grid row per value, with 10 pixels of vertical gap between rows.
		this.setLayout(new GridLayout(val.size(), 1,1,10));
		if(values != null && !values.isEmpty()){
			int i=0;
			// Boxes are added in the same order as values, so getSelected can pair them by index.
			for(Object o : values){
				JPanel p = new JPanel();
				p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));
				
				p.setBackground(new Color(248,248,255));
			
				JCheckBox b = new JCheckBox();
				// IDs must hold at least as many entries as values, in the same order; the i-th
				// box is named by the i-th id.
				b.setName(IDs.get(i));
				b.setSelected(false);
				// Box and text both align to the top, so the box lines up with the first line of a
				// multi-line value.
				b.setAlignmentY(JTextArea.TOP_ALIGNMENT);
				
				b.setBackground(new Color(248,248,255));
				boxes.add(b);
				p.add(b);
			
				// A JTextArea keeps line breaks, so a value with a newline spans several lines of
				// its row.
				JTextArea jTextArea = new JTextArea(o.toString());
				jTextArea.setAlignmentY(JTextArea.TOP_ALIGNMENT);
				
				p.add(jTextArea);
				this.add(p);
				i++;
			}
		}
	}
	
	/** constructor
	 * 
	 * @param val the list of values
	 * @param oSelected the value displayed as selected
	 */

	public JCheckPanel(ArrayList val, Object oSelected) {
		values = val;
		this.setBackground(new Color(248,248,255));
		boxes = new ArrayList<JCheckBox>();
		this.setLayout(new GridLayout(val.size(), 1,1,10));
		if(values != null && !values.isEmpty()){
			for(Object o : values){
				JPanel p = new JPanel();
				p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));
				p.setBackground(new Color(248,248,255));
				boolean selected = false;
				// Only values equal to oSelected start checked; a Boolean passed with a list of
				// strings leaves every box unchecked.
				if(o.equals(oSelected)) selected = true;
				JCheckBox b = new JCheckBox("", selected);
				b.setAlignmentY(JTextArea.TOP_ALIGNMENT);
				b.setBackground(new Color(248,248,255));
				boxes.add(b);
				p.add(b);
			
				JTextArea jTextArea = new JTextArea(o.toString());
				jTextArea.setAlignmentY(JTextArea.TOP_ALIGNMENT);
				
				p.add(jTextArea);
				this.add(p);
			}
		}
	}
	
	/** the checked values
	 * 
	 * @return
	 */
	public ArrayList getSelected(){
		// Returns checked values in display order; with null or empty values it returns values
		// itself rather than a new list.
		if(values != null && !values.isEmpty()){
			ArrayList result = new ArrayList();
			for(int i=0; i<values.size(); i++){
				if(boxes.get(i).isSelected()){
					result.add(values.get(i));
				}
			}
			
			return result;
		}
		return values;
	}
	
	/** the names of the checked boxes
	 * 
	 * @return
	 */
	public ArrayList getSelectedIDs(){
		// Returns the names of checked boxes in display order; empty or null values return values
		// itself.
		if(values != null && !values.isEmpty()){
			ArrayList result = new ArrayList();
			for(int i=0; i<values.size(); i++){
				if(boxes.get(i).isSelected()){
					result.add(boxes.get(i).getName());
				}
			}
			
			return result;
		}
		return values;
	}
	
	
	/** to raise a dialogbox and let the user select
	 * 
	 * @param title
	 * @param val
	 * @param selected
	 * @return
	 */
	public static ArrayList getSubList(String title,ArrayList val, boolean selected){
		// Every box is then forced to the given state, so the dialog opens with all boxes checked
		// or all unchecked.
		JCheckPanel panel = new JCheckPanel(val, new Boolean(selected));
		for(JCheckBox b : panel.boxes)
			b.setSelected(selected);
		
		JComponent[] inputs = new JComponent[]{
			panel	
		};
				
		// The modal dialog blocks until closed, and the checks are read only afterwards.
		JOptionPane.showMessageDialog(null, inputs, title, JOptionPane.QUESTION_MESSAGE);

		return panel.getSelected();
	}
	
	/** test
	 * 
	 * @param args
	 */
	public static void main(String[] args){
		ArrayList<String> st = new ArrayList<String>();
		st.add("un\n surdeuxlignes");
		st.add("deux");
		st.add("trois");
		st.add("quatre");
		
		ArrayList<String> res = (ArrayList<String>)getSubList("select some", st, true);
		System.out.println(res);
	}
}
