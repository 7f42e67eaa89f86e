package drasaro.utils;

import costo.graph.Link;
import costo.graph.Service;
import costo.graph.ServiceIdentifier;
import costo.graph.Spec;
import costo.graph.Variable;
import costo.graph.types.CostoType;

import drasaro.chaine.TUtile;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * this gui component provides a set of menu in order to assign abstract variables to the required services of a service
 * 
 *
 */

public class JRequiredAssignmentPanel extends JPanel {

	/**
	 * Maps each required service to its assigned abstract variable, or null while unassigned.
	 */
	protected Map<Service, Object> usedServices = new HashMap<Service, Object>();
	
	
	/** constructor
	 * 
	 * @param baseService
	 */
	public JRequiredAssignmentPanel(ServiceIdentifier baseService){
		// Only this constructor sets the background colour.
		this(baseService.getServ(), baseService, null);
		
		setBackground(new Color(248,248,255));
	}
	
	/** constructor
	 * 
	 * @param serv
	 * @param baseServ
	 */
	public JRequiredAssignmentPanel(Service serv, ServiceIdentifier baseServ){
		this(serv, baseServ,null);
	}
	
	/** constructor
	 * 
	 * @param baseService
	 * @param fra
	 */
	public JRequiredAssignmentPanel(ServiceIdentifier baseService, NewTestHarnessCreatingProcessFrame fra){
		this(baseService.getServ(), baseService, fra);
	}
	
	/** map from abstract variables to required*/
	Map<Variable, ServiceIdentifier> abstrToReq = new HashMap<Variable, ServiceIdentifier>();
	/** map from required variable to the ServiceIdentifier*/
	Map<Variable, ServiceIdentifier> requireSat = new HashMap<Variable, ServiceIdentifier>();

	/** map from required service to the associated Variable*/
	Map<Service, Variable> requiredSatServ = new HashMap<Service, Variable>();
	
	/** base service for which we are assigning inputs of the required*/
	ServiceIdentifier baseService = null;
	private NewTestHarnessCreatingProcessFrame harnessFrame;
	
	/** constructor
	 * 
	 * @param serv
	 * @param baseServ
	 * @param fra
	 */
	public JRequiredAssignmentPanel(Service serv, ServiceIdentifier baseServ, NewTestHarnessCreatingProcessFrame fra){
		harnessFrame = fra;
		// With a frame, this panel writes into the frame's own map instead of its own.
		if(fra != null) usedServices = fra.usedServices;
		baseService = baseServ;

		setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), 
					"Required Services"));
		
		// Each required service fills one row: assign button, signature label, link button.
		this.setLayout(new GridLayout(0, 3,10,10));
		
		
		ArrayList<Service> required = serv.getRequired();

		for(final Service reqServ: required){
			// Building the panel resets any existing entry for these services to null.
			usedServices.put(reqServ, null);
			
			ServiceIdentifier reqsi = null;
			if(baseServ != null){ // if a base service is provided
				reqsi = new ServiceIdentifier(baseServ.getCompVar(), reqServ);
				Link l = reqsi.getLink();
				if(l != null){
					String componentNameTag = l.getOther(reqsi).toString();
				}
			}
			// Anonymous listeners need a final local, and reqsi is reassigned above; it stays null
			// when no base service is given.
			final ServiceIdentifier reqsi2 = reqsi;
			final JButton assignButton = new JButton("unassigned");
			final JButton linkButton = new JButton("unassigned");
			assignButton.setName(reqServ.getName());
			assignButton.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					// These listeners use harnessFrame, so they need a panel built with a frame.
					Variable absvar = TUtile.selectInputVariableToAssign(reqServ);
					
					// A null choice leaves every map and button unchanged.
					if(absvar == null) return;
					
					// A variable with this name prefix must be created in the intention panel
					// before it is assigned.
					if(absvar.getName().startsWith("New Input Variable")) {
						System.out.println("Must create new variable");
						// create the new abstract variable
						harnessFrame.intentionPanel.createNewInputVariable(absvar);
					} 
					
					// Each abstract variable keeps one button: reassigning it resets the text of
					// the button it had before.
					JButton existingJButton = harnessFrame.abstrToJButton.get(absvar);
					if(existingJButton != null) existingJButton.setText("unassigned");
											
					harnessFrame.abstrToJButton.put(absvar, assignButton);
					
					abstrToReq.put(absvar, reqsi2);
					
					requiredSatServ.put(reqServ, absvar);
					harnessFrame.intentionPanel.assignRequired(absvar, reqsi2);
					
					assignButton.setText(absvar.getName());
					
					// update the usedService map
					usedServices.put(reqServ, absvar);
				}
				
			});
			add(assignButton);

			CostoType returnCostoType = reqServ.getReturnCostoType();
			add(new JLabel(reqServ.getSignature()));
			
			
			linkButton.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					// Null when the link button is pressed before the assign button.
					Variable absvar = requiredSatServ.get(reqServ);
					
					ServiceIdentifier selected = assignReq(reqsi2);
					
					if(selected != null){
						linkButton.setText(selected.toString());
					} else {
						linkButton.setText("unassigned");
					}
					
					harnessFrame.intentionPanel.assignRequiredLink(absvar, selected);
				}
				
			});
			add(linkButton);
		}
	}  

	/** a gui part to assign provided Link
	 * 
	 * @param s the provided service to assign (should be linked to a required service)
	 * @return
	 */
	private ServiceIdentifier assignReq(ServiceIdentifier s) {
		// Offers the provided service linked to s, if any, plus a new mock; for a return type
		// named Int the mock id is "IntMock" followed by Spec.getIndex().
		ArrayList<ServiceIdentifier> linknames = new ArrayList<ServiceIdentifier>();
		Link l = s.getLink();
		if(l != null){
			linknames.add(l.getOther(s));
		}
		
		CostoType returntype = s.getServ().getReturnCostoType();
		ServiceIdentifier mock = new ServiceIdentifier(returntype.getName()+"Mock"+Spec.getIndex(), 
				returntype.getName()+"Mock",0,0);
		
		linknames.add(mock);
		
		
		ArrayList<JComponent> complist = new ArrayList<JComponent>();
		
		// Boxes start unchecked; several may be checked but only the first checked in list order
		// is used.
		JCheckPanel selectLink = new JCheckPanel(linknames, new Boolean(false));
		
		complist.add(selectLink);
		JOptionPane.showMessageDialog(null, complist.toArray(),	"assign provided service", JOptionPane.QUESTION_MESSAGE);

		ServiceIdentifier selected = null;
		// Each getSelected call builds a new list from the current checks.
		if(selectLink.getSelected() != null && !selectLink.getSelected().isEmpty()){
			selected = (ServiceIdentifier) selectLink.getSelected().get(0);
		}
		return selected;
	}
	

}
