/*
 * Wraps one service of a component for a Swing UI that binds services to variables. Its panels
 * have buttons for binding each input parameter and the result of a provided service to a
 * variable, or for binding a required service to an input variable and linking it to a providing
 * service or to a generated mock. Each button handler records the choice in servParams, result,
 * varAssigned or tassignment. It then updates the static state in TUtile (outputAssignments,
 * inOutvarsUsed, mocks, tcomponents), forwards the choice to TUtile.intentionPanel and calls
 * TUtile.evaluateStateAssigments. isAssigned and getLink read that recorded state later, and
 * servParams and variables stay empty until a panel builder runs or a setter replaces them.
 */
package drasaro.chaine;

import costo.graph.Component;
import costo.graph.ComponentVariable;
import costo.graph.Service;
import costo.graph.ServiceIdentifier;
import costo.graph.Variable;
import costo.graph.types.CostoType;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TService {

	/**
	 * Component that offers this service; getRequiredView asks the owner of a previously linked
	 * provider to remove that provider again.
	 */
	private ITComponent tOwner;

	/**
	 * isSut is set only through setSut and keeps the getProvPanels and getProvPanel handlers away
	 * from TUtile.outputAssignments. isProvider turns true once a panel builder sees a result
	 * variable, and isMock is set by getMockProvPanel.
	 */
	private boolean isSut, isProvider,isMock = false;

	private ServiceIdentifier sid = null;

	private Service service = null;

	/**
	 * Current link of a required service: a TSERVICE or TMOCK assignment that holds the providing
	 * TService, or null while unlinked.
	 */
	protected TAssignment tassignment;

	Map<Service, Object> requiredSatServ = new HashMap<Service, Object>();

	/**
	 * Input variable chosen for a required service in getRequiredView; it returns to null when
	 * "unassigned" is picked.
	 */
	private Variable varAssigned = null;
	/**
	 * Variable bound to the result parameter; its name is the key under which this service sits in
	 * TUtile.outputAssignments.
	 */
	private Variable result = null;

	/**
	 * Parameter name to bound variable, with null meaning unbound.
	 */
	private Map<String, Variable> servParams = new HashMap<String, Variable>();
	/**
	 * Non-result parameters, in the order the panel builders met them.
	 */
	private List<Variable> variables = new ArrayList<Variable>();

	/**
	 * Callers need a ServiceIdentifier whose getServ is non-null, because the panel, view and link
	 * methods all dereference service and a null one is only logged here.
	 */
	public TService(ServiceIdentifier sid, ITComponent towner) {
		
		isSut = false;
		isProvider = false;
		
		this.sid = sid;
		this.tOwner = towner;

		this.service = sid.getServ();

		if (this.service == null) {
			System.out.println(sid+" is null ");
		} 
	}

	/**
	 * Builds two panels: one for assigning the input parameters and one for the result.
	 */
	public List<JPanel> getProvPanels() {
		JPanel paramAssignPanel = new JPanel();
		JPanel paramAssignPanelResult = new JPanel();

		List<JPanel> paramAssignements = new ArrayList<JPanel>();
		// The result variable is appended last, so it gets the last pos: a service with two
		// parameters and a result gives positions 0 and 1 to the inputs and 2 to the result.
		ArrayList<Variable> params = new ArrayList<Variable>(sid.getServ().getParameters());
		if (params == null) {
			params = new ArrayList<Variable>();
		}
		if (sid.getServ().getResultVar() != null) {
			params.add(sid.getServ().getResultVar());
			isProvider = true;
		}

		if (params != null && !params.isEmpty()) {

			paramAssignPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sid
					.getServ().getName()
					+ " Inputs Parameters"));
			paramAssignPanel.setLayout(new GridLayout(0, 3, 10, 10));
			paramAssignPanel.setBackground(new Color(248, 248, 255));

			paramAssignPanelResult.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sid
					.getServ().getName()
					+ " Outputs Parameters ( "+sid.getServ().getResultVar()+" )"));
			paramAssignPanelResult.setLayout(new GridLayout(0, 3, 10, 20));
			paramAssignPanelResult.setBackground(new Color(248, 248, 255));

			int parampos = 0;
			final TService tserv = this;
			for (final Variable param : params) {
				final int pos = parampos;
				// The result is kept out of variables by comparing names, while the branch below
				// tells it apart by reference.
				if (!param.getName().equals(service.getResultVar().getName()))
					variables.add(param);
				// Every parameter, the result included, starts unbound, which also wipes earlier
				// bindings when the panel is rebuilt.
				servParams.put(param.getName(), null);
				if (param == service.getResultVar()) {
					final JButton assignButtonResult = new JButton("unassigned");
					assignButtonResult.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							// A null selection means the choice was cancelled, so no state
							// changes.
							Variable absvar = TUtile.selectOutputVariableToAssign(param);
							if (absvar == null)
								return;
							// Names starting with "New Output Variable" mark a variable that must
							// first be created on the intention panel.
							if (absvar.getName().startsWith("New Output Variable")) {
								TUtile.intentionPanel.createNewOutputVariable(absvar);
							} 
							// Drops whatever service held the chosen variable, so it can be
							// registered for this one below.
							if (!isSut){
								TUtile.outputAssignments.remove(absvar.getName());
							}

							// Picking "unassigned" clears the binding; any other variable is added
							// to inOutvarsUsed at most once.
							if (!absvar.getName().equals("unassigned")) {
								servParams.put(param.getName(), absvar);
								if (absvar != null) {
									if (!TUtile.inOutvarsUsed.contains(absvar)) {
										TUtile.inOutvarsUsed.add(absvar);
									}
								}
							} else {
								servParams.put(param.getName(), null);
							}
							// The two-argument remove deletes the old result's entry only while it
							// still maps to this service.
							if (result != null)
								TUtile.outputAssignments.remove(result.getName(), tserv);
							// result follows servParams, so choosing "unassigned" leaves it null
							// and no new entry is registered.
							result = servParams.get(param.getName());
							
							TUtile.intentionPanel.assignOutputParameter(absvar, param, sid, pos);
							
							if (!isSut && result != null){
								TUtile.outputAssignments.put(absvar.getName(), tserv);
							}
							
							// The button shows the chosen name, which may be "unassigned".
							assignButtonResult.setText(absvar.getName());

							TUtile.evaluateStateAssigments();
						}
					});

					paramAssignPanelResult.add(assignButtonResult);
					paramAssignPanelResult.add(new JLabel(param.toString()));
					paramAssignPanelResult.add(new JLabel(""));

				} else {
					final JButton assignButton = new JButton("unassigned");
					assignButton.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							// Same flow as the result handler, but nothing is registered in
							// outputAssignments.
							Variable absvar = TUtile.selectInputVariableToAssign(param);

							if (absvar == null)
								return;
							if (absvar.getName().startsWith("New Input Variable")) {
								TUtile.intentionPanel.createNewInputVariable(absvar);
							} 
							
							if (!isSut){
								TUtile.outputAssignments.remove(absvar.getName());
							}

							if (!absvar.getName().equals("unassigned")) {
								servParams.put(param.getName(), absvar);
								if (absvar != null) {
									if (!TUtile.inOutvarsUsed.contains(absvar)) {
										TUtile.inOutvarsUsed.add(absvar);
									}
								}
							} else {
								servParams.put(param.getName(), null);
							}
							
							// pos tells the intention panel which parameter slot the variable
							// fills.
							TUtile.intentionPanel.assignInputParameter(absvar, param, sid, pos);
							assignButton.setText(absvar.getName());

							TUtile.evaluateStateAssigments();
						}
					});
					paramAssignPanel.add(assignButton);
					paramAssignPanel.add(new JLabel(param.toString()));
					paramAssignPanel.add(new JLabel(""));
				}

				parampos++;
			}
		}

		// Both panels are always returned, inputs first then outputs, even when they are empty.
		paramAssignements.add(paramAssignPanel);
		paramAssignements.add(paramAssignPanelResult);

		return paramAssignements;
	}

	/**
	 * Single-panel variant: each button decides at click time whether its parameter is the result
	 * and branches on that.
	 */
	@Deprecated
	public JPanel getProvPanel() {

		JPanel paramAssignPanel = new JPanel();
		ArrayList<Variable> params = new ArrayList<Variable>(sid.getServ().getParameters());
		if (params == null) {
			params = new ArrayList<Variable>();
		}
		if (sid.getServ().getResultVar() != null) {
			params.add(sid.getServ().getResultVar());
			isProvider = true;
		}

		if (params != null && !params.isEmpty()) {

			paramAssignPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sid
					.getServ().getName()
					+ " Parameters"));
			paramAssignPanel.setLayout(new GridLayout(0, 3, 10, 10));

			int parampos = 0;
			
			final TService tserv = this;
			
			for (final Variable param : params) {
				final int pos = parampos;
				if (!param.getName().equals(service.getResultVar().getName()))
					variables.add(param);
				servParams.put(param.getName(), null);
				final JButton assignButton = new JButton("unassigned");
				assignButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						Variable absvar = null;

						if (param == service.getResultVar()) {
							absvar = TUtile.selectOutputVariableToAssign(param);
							if (absvar == null)
								return;
							if (absvar.getName().startsWith("New Output Variable")) {
								TUtile.intentionPanel.createNewOutputVariable(absvar);
							} 
						} else {
							absvar = TUtile.selectInputVariableToAssign(param);
							if (absvar == null)
								return;

							if (absvar.getName().startsWith("New Input Variable")) {
								TUtile.intentionPanel.createNewInputVariable(absvar);
							} 
						}
						
						if (!isSut){
							TUtile.outputAssignments.remove(absvar.getName());
						}

						if (!absvar.getName().equals("unassigned")) {
							servParams.put(param.getName(), absvar);
							if (absvar != null) {
								if (!TUtile.inOutvarsUsed.contains(absvar)) {
									TUtile.inOutvarsUsed.add(absvar);
								}
							}
						} else {
							servParams.put(param.getName(), null);
						}
						// Only the result branch updates result and outputAssignments; inputs go
						// straight to the intention panel.
						if (param == service.getResultVar()) {
							if (result != null)
								TUtile.outputAssignments.remove(result.getName(), tserv);
							result = servParams.get(param.getName());
							TUtile.intentionPanel.assignOutputParameter(absvar, param, sid, pos);
							
							if (!isSut && result != null){
								TUtile.outputAssignments.put(absvar.getName(), tserv);
							}
							
						}						
						else {
							TUtile.intentionPanel.assignInputParameter(absvar, param, sid, pos);
						}
						assignButton.setText(absvar.getName());

						TUtile.evaluateStateAssigments();
					}
				});
				paramAssignPanel.add(assignButton);
				paramAssignPanel.add(new JLabel(param.toString()));
				paramAssignPanel.add(new JLabel(""));

				parampos++;
			}
			return paramAssignPanel;
		}
		return paramAssignPanel;

	}

	/**
	 * Adds an assign button, the signature label and a link button to reqPanel, then returns that
	 * same panel.
	 */
	public JPanel getRequiredView(JPanel reqPanel) {

		ServiceIdentifier reqsi = null;
		if (sid != null) {
			// Identifies the required service by the component variable of sid together with this
			// service.
			reqsi = new ServiceIdentifier(sid.getCompVar(), service);
		}
		final ServiceIdentifier reqsi2 = reqsi;
		final JButton assignButton = new JButton("unassigned");
		final JButton linkButton = new JButton("unassigned");
		final Service reqServ = service;
		assignButton.setName(service.getName());
		assignButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The required service itself is passed as the thing to pick an input variable
				// for.
				Variable absvar = TUtile.selectInputVariableToAssign(reqServ);

				if (absvar == null)
					return;

				if (absvar.getName().startsWith("New Input Variable")) {
					System.out.println("Must create new variable");
					TUtile.intentionPanel.createNewInputVariable(absvar);
				} 
				// The "unassigned" entry resets varAssigned, but it is still forwarded to
				// assignRequired and shown on the button.
				if (!absvar.getName().equals("unassigned")) {
					varAssigned = absvar;
				} else
					varAssigned = null;

				TUtile.intentionPanel.assignRequired(absvar, reqsi2);
				assignButton.setText(absvar.getName());
				TUtile.evaluateStateAssigments();
			}
		});

		reqPanel.add(assignButton);
		reqPanel.add(new JLabel(reqServ.getSignature()));

		// Links the required service to a providing service, or to a mock when a "Mock" variable is selected
		linkButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ServiceIdentifier lastSelected = null;

				// Before relinking, the previously linked provider is removed from its owner and
				// passed to assignReq as the last selection.
				if (tassignment != null) {
					if (tassignment.getType() == TConcretize.TSERVICE || tassignment.getType() == TConcretize.TMOCK) {

						TService provServ = (TService) tassignment.getObject();
						lastSelected = provServ.getSid();
						ITComponent tcomp = provServ.getTOwner();
						tcomp.removeProvided(provServ);
					}
				}
				// A null result means the link was cleared, which is handled in the else branch.
				ServiceIdentifier selected = TUtile.assignReq(reqsi2, lastSelected);
				if (selected != null) {
					// Any mock recorded for this required service is dropped first; it is put back
					// below if a mock is chosen again.
					TUtile.mocks.remove(sid.getVarName());
					linkButton.setText(selected.toString());
					// A selection whose variable name contains "Mock" creates a mock. Otherwise
					// the first component whose variable equals the selection's is shown and gets
					// a new provided TService.
					if (!selected.getVarName().contains("Mock")) {
						for (ITComponent tcomp : TUtile.tcomponents) {
							if (tcomp.getCompVar().equals(selected.getCompVar())) {
								if (!tcomp.isVisible())
									tcomp.setVisible(true);
								TService tserv = new TService(selected, tcomp);
								tcomp.addProvided(tserv);

								tassignment = new TAssignment(TConcretize.TSERVICE, tserv);

								break;
							}
						}
					} else {
						// The mock component is named after the required return type plus "Mock",
						// so a return type named Integer gives "IntegerMock", and it provides one
						// service "value" returning that type.
						CostoType ctype = sid.getServ().getReturnCostoType();

						ComponentVariable cMock = new ComponentVariable(selected.getVarName(), new Component(
								ctype.getName() + "Mock"));
						TMock tMock = new TMock(cMock, ctype);
						TUtile.tcomponents.add(tMock);

						tMock.setVisible(true);

						Service srv = new Service("value", true);
						srv.setOrigCompName(cMock.getVarName());
						srv.setReturnCostoType(ctype);

						srv.setOwner(cMock.getComponentType());
						srv.setOrigin(cMock);

						ServiceIdentifier mockSid = new ServiceIdentifier(cMock, srv);
						TService tserv = new TService(mockSid, tMock);
						tMock.addProvided(tserv);

						tassignment = new TAssignment(TConcretize.TMOCK, tserv);
						
						// Mocks are keyed by the required service's variable name, matching the
						// removal above.
						TUtile.mocks.put(sid.getVarName(), tserv);
					}

				} else {
					tassignment = null;
					linkButton.setText("unassigned");
				}
				// Runs for both a new link and a cleared one.
				TUtile.hideUnusedTab();
				TUtile.evaluateStateAssigments();
			}
		});
		reqPanel.add(linkButton);
		return reqPanel;
	}

	/**
	 * A provider always counts as assigned. A required service counts when linked to an input
	 * variable or a mock, or when its linked TService is assigned, and false when unlinked. A
	 * linked provider whose panel was never built still has isProvider false, so it is judged by
	 * its own tassignment.
	 */
	public boolean isAssigned() {
		if (isProvider) {
			Variable rsltVal = servParams.get(service.getResultVar());
			if (rsltVal == null) {
				for (String s : servParams.keySet()) {
				}

				return true;
			} else {

				System.out.println(service.getName() + " assing from its return ");
				return true;
			}
		} else {
			// check if assignemnt is null
			if (tassignment != null) {
				if (tassignment.getType() == TConcretize.INPUT_VAR || tassignment.getType() == TConcretize.TMOCK) {
					return true;
				}
				if (tassignment.getType() == TConcretize.TSERVICE) {
					TService tserv = (TService) tassignment.getObject();
					return tserv.isAssigned();
				}

			}
		}
		return false;
	}

	/**
	 * Describes a provider-to-required link: comp1/service1 name the provider and comp2/service2
	 * name this service. TMOCK and TSERVICE give the same entries, and INPUT_VAR or no assignment
	 * gives an empty map.
	 */
	public Map<String, String> getLink() {

		Map<String, String> link = new HashMap<String, String>();

		if (tassignment != null) {

			if (tassignment.getType() == TConcretize.INPUT_VAR) {
			} else {
				if (tassignment.getType() == TConcretize.TMOCK) {
					TService tserv = (TService) tassignment.getObject();

					link.put("type", "tserv");
					link.put("name", "");
					link.put("link", "p-r");
					link.put("comp1", tserv.getSid().getCompVarName());
					link.put("comp2", sid.getCompVarName());
					link.put("service1", tserv.getSid().getServiceName());
					link.put("service2", sid.getServiceName());

				} else {
					if (tassignment.getType() == TConcretize.TSERVICE) {
						TService tserv = (TService) tassignment.getObject();

						link.put("type", "tserv");
						link.put("name", "");
						link.put("link", "p-r");
						link.put("comp1", tserv.getSid().getCompVarName());
						link.put("comp2", sid.getCompVarName());
						link.put("service1", tserv.getSid().getServiceName());
						link.put("service2", sid.getServiceName());
						
					}

				}
			}
		} else {
			System.out.println("** assignment is null");
		}
		
		return link;
	}
	
	/**
	 * Marks this service as a mock provider and binds a synthetic "Result" variable of the
	 * service's return type, always at position 0.
	 */
	public JPanel getMockProvPanel() {
		isProvider = true;
		isMock = true;

		JPanel paramAssignPanel = new JPanel();
		paramAssignPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sid.getServ()
				.getName()
				+ " Parameters"));
		paramAssignPanel.setLayout(new GridLayout(0, 3, 10, 10));

		final TService tserv = this;
		
		// The variable is created per call, so each panel gets its own "Result" key in servParams.
		final Variable param = new Variable("Result", service.getReturnCostoType());
		param.setType(service.getReturnCostoType().getName());
		

		servParams.put(param.getName(), null);
		
		final JButton assignButton = new JButton("unassigned");
		assignButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Variable absvar = TUtile.selectOutputVariableToAssign(param);
					if (absvar == null)
						return;
					if (absvar.getName().startsWith("New Output Variable")) {
						TUtile.intentionPanel.createNewOutputVariable(absvar);
					} 

				
				// Unlike getProvPanels, this ignores isSut and always touches outputAssignments.
				TUtile.outputAssignments.remove(absvar.getName());
				
				if (!absvar.getName().equals("unassigned")) {
					servParams.put(param.getName(), absvar);
					if (absvar != null) {
						if (!TUtile.inOutvarsUsed.contains(absvar)) {
							TUtile.inOutvarsUsed.add(absvar);
						}
					}
				} else {
					servParams.put(param.getName(), null);
				}
					// Replaces the old registration the same way as getProvPanels: remove the old
					// entry only if it is still ours, then register the new name when result is
					// non-null.
					if (result != null)
						TUtile.outputAssignments.remove(result.getName(), tserv);
					result = servParams.get(param.getName());
					if (result != null)
						TUtile.outputAssignments.put(absvar.getName(), tserv);
					System.out.println("RS is sett from "+result);
					TUtile.intentionPanel.assignOutputParameter(absvar, param, sid, 0);
					
				assignButton.setText(absvar.getName());

				TUtile.evaluateStateAssigments();
			}
		});
		paramAssignPanel.add(assignButton);
		paramAssignPanel.add(new JLabel(param.toString()));
		paramAssignPanel.add(new JLabel(""));

	
		return paramAssignPanel;

	}

	/**
	 * Replaces the identifier without touching service, so the two can diverge.
	 */
	public void setSid(ServiceIdentifier sid) {
		this.sid = sid;
	}

	public void setSut() {
		this.isSut = true;
	}

	public boolean isSut() {
		return this.isSut;
	}

	public boolean isProvider() {
		return this.isProvider;
	}

	public void setTOwner(ITComponent tOwner) {
		this.tOwner = tOwner;
	}

	public ITComponent getTOwner() {
		return tOwner;
	}

	public Variable getVarAssigned() {
		return varAssigned;
	}

	public void setVarAssigned(Variable varAssigned) {
		this.varAssigned = varAssigned;
	}

	/**
	 * Returns the live map that the button handlers write into.
	 */
	public Map<String, Variable> getServParams() {
		return servParams;
	}

	/**
	 * Handlers read the field on each click, so later bindings go into the new map.
	 */
	public void setServParams(Map<String, Variable> servParams) {
		this.servParams = servParams;
	}

	public Service getService() {
		return service;
	}

	public void setService(Service service) {
		this.service = service;
	}

	public Variable getResult() {
		return result;
	}

	public void setResult(Variable result) {
		this.result = result;
	}

	/**
	 * The panel builders append to whatever list is installed here.
	 */
	public void setVariables(List<Variable> variables) {
		this.variables = variables;
	}

	public List<Variable> getVariables() {
		return variables;
	}

	public ServiceIdentifier getSid() {
		return sid;
	}

	public boolean isMock() {
		return isMock;
	}

	public void setMock(boolean isMock) {
		this.isMock = isMock;
	}
}
