/*
 * Supplies content-assist proposals for the XMLEditor's text. computeCompletionProposals takes the
 * identifier-and-dot word before the cursor, turns the offset into a 1-based line, and gathers
 * candidates as SimpleTemplate lists. addTemplatesToList filters those lists by prefix and turns
 * them into CompletionProposals. Candidates come from the global templates; then, when the editor
 * has a current Component, from its composite assembly, variables, constants, library functions,
 * types and service channels; and, for a non-empty prefix, from the scanner's keyword lists. Each
 * get/propose helper collects into a HashSet, so equal SimpleTemplates collapse, and returns the
 * set sorted through sortedList.
 */
package obnonix.ui.editorstest;

import costo.graph.Assembly;
import costo.graph.Component;
import costo.graph.ComponentVariable;
import costo.graph.CostoLibrary;
import costo.graph.Link;
import costo.graph.Service;
import costo.graph.Variable;
import costo.graph.expressions.KmlSignature;
import costo.graph.types.CostoType;

import obnonix.ui.Activator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.graphics.Image;

public class CompletionProcessor implements IContentAssistProcessor {
	private final IContextInformation[] NO_CONTEXTS= new IContextInformation[0];
	/**
	 * Returned by getCompletionProposalAutoActivationCharacters, so the content assistant may open
	 * proposals on its own after any of these letters.
	 */
	private final char[] PROPOSAL_ACTIVATION_CHARS= { 's','f','p','n','m'};
	private ICompletionProposal[] NO_COMPLETIONS = new ICompletionProposal[0];
	private XMLEditor editor;
	private ArrayList<SimpleTemplate> templates = new ArrayList<SimpleTemplate>();

	/**
	 * Icons are fetched once per processor and act as the default image when a SimpleTemplate
	 * carries no icon of its own; varImg and compVarImg load the same file.
	 */
	Image varImg = Activator.getDefault().getIcon("icons/variable.gif");
	Image compVarImg = Activator.getDefault().getIcon("icons/variable.gif");
	Image cstImg = Activator.getDefault().getIcon("icons/constant.gif");
	Image typImg = Activator.getDefault().getIcon("icons/type.gif");
	Image funImg = Activator.getDefault().getIcon("icons/function.gif");
	Image comImg = Activator.getDefault().getIcon("icons/communication.gif");
	Image provImg = Activator.getDefault().getIcon("icons/provided.gif");
	Image reqImg = Activator.getDefault().getIcon("icons/required.gif");
	
	public CompletionProcessor(XMLEditor editor) {
		this.editor = editor;
		// Global templates from the plug-in Activator replace the empty initial list; they are
		// offered on every request whatever the cursor context.
		this.templates = Activator.getDefault().getTemplates();
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		try {
			IDocument document= viewer.getDocument();
			ArrayList<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
			// For a line ending in "x := cv.sp" with the cursor after "p", the prefix is "cv.sp",
			// dot included, and every proposal below replaces exactly those characters.
			String prefix = lastWord(document,offset);

            int line;
            int col;
			try {
				line = document.getLineOfOffset(offset) + 1;
				// line is 1-based, getLineOffset expects a 0-based index
				col = offset - document.getLineOffset(line - 1) + 1;
			} catch (Exception e) {
				return null;
			}

	        
			final Component current = editor.getCurrentComponent();
			editor.getSelectedStructuralElement(line);
	        
			// minPrefixLength 0 and no default image, so with an empty prefix every global
			// template is listed.
			addTemplatesToList(result,templates,prefix,offset,null,0);
	        
			if(current != null) {
			
			// see if we are in a link (connection)
			Assembly assembly = getCurrentAssembly(current, line);			
			// Only a dot after at least one character counts: "cv.sp" gives 2 and the name "cv",
			// while "sp" (-1) or ".sp" (0) skip the member proposals.
			final int dotPosition = prefix.indexOf('.');

			// Non-null only when the component is composite and the cursor line lies inside its
			// assembly.
			if(assembly != null) {				
				if(assembly.getNamedComponents()!=null) {
					// playing with dots for components and variables
             
					addTemplatesToList(result,proposeComponentVariables(assembly),prefix,offset,varImg,0);
					// The text before the dot names a component variable. Its observable variables
					// come back as "cv.name" entries and are matched against the whole prefix, so
					// "cv.sp" keeps only names starting with "sp".
					if(dotPosition>0) {					
						ComponentVariable cv = assembly.getComponentVariable(prefix.substring(0,dotPosition));					
						if(cv!=null) {
							addTemplatesToList(result,proposeObservableVariables(cv),prefix,offset,varImg,0);
						}
					}
				}
				
				if(assembly.getLinks()!=null) {					
					Iterator<Link> ilink = assembly.getLinks().values().iterator();
					while(ilink.hasNext()) {
						Link link = ilink.next();
						
						// Only the link declared on the cursor line drives service proposals, and
						// only when the prefix contains a dot.
						if(link.getLine()==line) { // this link is on current line
							if(dotPosition>0) { // we use a dot -> something.
								// compute what is required to create the proposed link
								ComponentVariable cv = assembly.getComponentVariable(prefix.substring(0,dotPosition));
								
								Service matching = null;
								try {
									// Takes the service at the endpoint opposite cv: if cv is the
									// first endpoint, the second endpoint's service is used,
									// otherwise the first's. A NullPointerException leaves
									// matching null, which turns off the direction filter and the
									// mismatch note.
									if(link.getFirst().getCompVar() == cv) {
										matching = link.getSecond().getServ();								
									} else {									
										matching = link.getFirst().getServ();
									}
								} catch(NullPointerException e) {
									e.printStackTrace();
								}
								final Service other = matching;
								// proposeServices returns null for an unknown or unloaded cv, and
								// addTemplatesToList then adds nothing.
								addTemplatesToList(result,proposeServices(cv,new ServiceSelector() {						
									@Override
									public boolean ifSelect(Service s) {
										// A link joins opposite directions. If the other end is
										// provided, only cv's required services are offered, and
										// the reverse.
										if(other!=null && s.isProvided()==other.isProvided()) return false; // not the same direction
										//TODO: check types?
										return true;
									}

									@Override
									public String additionalInfo(Service s) {
										String note = "";
										// The proposal is still offered when signatures differ
										// ignoring names; only its description gains the note.
										if(other!=null && s.getKmlSignature()!=null && !s.getKmlSignature().equalsIgnoreName(other.getKmlSignature())) {
											note = " type mismatch";
										}
										return note;
									}						
								}),prefix,offset,null,0);
							}
						}
					}
				}						
			}
			
			// minPrefixLength 1 keeps these lists hidden until at least one character is typed.
			addTemplatesToList(result,getVarNames(current,line),prefix,offset,varImg,1);					
			addTemplatesToList(result,getConstNames(current,line),prefix,offset,cstImg,1);					
			addTemplatesToList(result,getFuncNames(current),prefix,offset,funImg,1);					
			addTemplatesToList(result,getTypeNames(current),prefix,offset,typImg,1);					
			addTemplatesToList(result,getServiceNames(current,line),prefix,offset,comImg,1);					
			}

			if(prefix.length()>0) {
				
			
			for(String keyword : XMLTagScanner.KEYWORDS) {
				if(keyword.startsWith(prefix)) {
						// Replaces the typed prefix: with prefix "se" at offset 20, the proposal
						// overwrites offsets 18 to 20 and leaves the cursor after the keyword.
						result.add(new CompletionProposal(keyword, offset-prefix.length(), prefix.length(),keyword.length(),null,keyword+" - keyword ", null, null));
					}
			}
			for(String keyword : XMLTagScanner.STRUCTURING_KEYWORDS) {
				if(keyword.startsWith(prefix)) {
						result.add(new CompletionProposal(keyword, offset-prefix.length(), prefix.length(),keyword.length(),null,keyword+" - keyword ", null, null));
					}
			}
			}
			return result.toArray(new ICompletionProposal[result.size()]);
		} catch(Exception e) {
			e.printStackTrace();
			return NO_COMPLETIONS;
		}

	}


	/**
	 * Lists only the observable variables of cv's component type, each as "cvName.varName" with
	 * its type in the description; a null cv gives null, which callers ignore.
	 */
	private ArrayList<SimpleTemplate> proposeObservableVariables(ComponentVariable cv) {
		if(cv==null) return null;
		HashSet<SimpleTemplate> uniqueNames = new HashSet<SimpleTemplate>();
		for(Variable v : cv.getComponentType().getVariables().values()) {
			if(v.isObservable()) {
				String pref = cv.getVarName()+"." + v.getName();
				uniqueNames.add(new SimpleTemplate(pref,v.getName()+" : "+v.getType(),pref,varImg));
			}
		}
		return sortedList(uniqueNames);
	}


	/**
	 * One entry per named component variable of the assembly, described as "name : type".
	 */
	private ArrayList<SimpleTemplate> proposeComponentVariables(Assembly assembly) {
		if(assembly==null || assembly.getNamedComponents()==null) return null;		
		HashSet<SimpleTemplate> uniqueNames = new HashSet<SimpleTemplate>();
		for(ComponentVariable cv : assembly.getNamedComponents()) {
			uniqueNames.add(new SimpleTemplate(cv.getVarName(),cv.getVarName()+" : "+cv.getTypeName(),cv.getVarName(),compVarImg));
		}
		return sortedList(uniqueNames);
	}


	/**
	 * Builds "cv.service" entries for the services of cv's component type that the selector
	 * accepts (all of them when it is null). Each is described by its KML signature, or "" without
	 * one, then the type name and the selector's note, and gets the provided or required icon.
	 */
	private ArrayList<SimpleTemplate> proposeServices(ComponentVariable cv,ServiceSelector selector) {
		if(cv==null || !cv.isLoaded()) return null;
		HashSet<SimpleTemplate> uniqueNames = new HashSet<SimpleTemplate>();
		for(Service serv : cv.getComponentType().getServices()) {
			
			if(selector==null || selector.ifSelect(serv)) {
				KmlSignature ksig = serv.getKmlSignature();
				String sig = "";
				if(ksig!=null) sig = ksig.toString();
				uniqueNames.add(new SimpleTemplate(cv.getVarName()+"."+serv.getName(),sig+" - "+cv.getComponentType().getName()+(selector==null?"":selector.additionalInfo(serv)),cv.getVarName()+"."+serv.getName(),serv.isProvided()?provImg:reqImg));
			}
		}
		return sortedList(uniqueNames);
	}


	/**
	 * Non-null only for a composite component whose assembly's line range contains the given line.
	 */
	private Assembly getCurrentAssembly(Component current, int line) {
		if(current.isComposite()) {	 			
			if(current.getComposition().getAssembly().lineInElement(line)) {
				return current.getComposition().getAssembly();				 				
			} 
		}
		return null;
	}


	/**
	 * Each template whose prefix starts with the typed word becomes a proposal that replaces those
	 * characters and leaves the cursor at the end of the inserted value. Its own icon is used,
	 * falling back to img. A null list, or a prefix shorter than minPrefixLength, adds nothing.
	 */
	private void addTemplatesToList(ArrayList<ICompletionProposal> globallist, ArrayList<SimpleTemplate> tlist, String prefix, int offset, Image img,int minPrefixLength) {
		if(tlist==null) return;
		if(prefix.length()>=minPrefixLength) {
			for(SimpleTemplate template : tlist) {
				if(template.getTemplatePrefix().startsWith(prefix)) {
					Image icon = template.getIcon();
					if(icon==null) icon = img;
					globallist.add(new CompletionProposal(template.getTemplateValue(), offset-prefix.length(), prefix.length(),template.getTemplateValue().length(),
				icon,template.getTemplateDescription(), null, null));
				}
			}
		}
	}

	/**
	 * Types come from the component and from each of its libraries, labelled with the component or
	 * library name, then deduplicated and sorted.
	 */
	private ArrayList<SimpleTemplate> getTypeNames(Component current) {
		HashSet<SimpleTemplate> uniqueNames = new HashSet<SimpleTemplate>();//TODO improve this to remove redundancy
		ArrayList<SimpleTemplate> names = new ArrayList<SimpleTemplate>();
		if(current.getTypes()!=null) {
			for(CostoType ct : current.getTypes().values()) {
				uniqueNames.add(createTemplateFromType(ct," comp. "+current.getName()));
			}
		}
		if(current.getLibraries()!=null) {
			for(CostoLibrary clib : current.getLibraries()) {
				for(CostoType ct : clib.getTypes().values()) {
					uniqueNames.add(createTemplateFromType(ct, " lib. "+clib.getName()));
				}
			}
		}
		names.addAll(uniqueNames);
		Collections.sort(names);
		return names;
	}
	
	private SimpleTemplate createTemplateFromVar(Variable variable, String origin) {
		return new SimpleTemplate(variable.toString()+" - "+origin, variable.getName());
	}
	private SimpleTemplate createTemplateFromType(CostoType ct, String origin) {
		return new SimpleTemplate(ct.getName()+" - "+origin, ct.getName());
	}
	private SimpleTemplate createTemplateFromFunction(KmlSignature sig, String origin) {
		return new SimpleTemplate(sig.toString()+" - "+origin, sig.getName()+"()");
	}

	/**
	 * Constants are gathered from the service enclosing the cursor line, then from the component,
	 * then from each library, each labelled with its source.
	 */
	private ArrayList<SimpleTemplate> getConstNames(Component current, int line) {
		HashSet<SimpleTemplate> uniqueNames = new HashSet<SimpleTemplate>();
		Service serv = current.getServiceFromLine(line);
		if(serv!=null) {
			if(serv.getConstants()!=null) {
				for(Variable constant : serv.getConstants().values()) {
					uniqueNames.add(createTemplateFromVar(constant, "service "+serv.getName()));
				}
			}
		}
		if(current.getConstants()!=null) {
			for(Variable constant : current.getConstants().values()) {
				uniqueNames.add(createTemplateFromVar(constant, "comp. "+current.getName()));
			}
		}
		
		
		if(current.getLibraries()!=null) {
			for(CostoLibrary clib : current.getLibraries()) {
				if(clib.getConstants()!=null) {
					for(Variable constant : clib.getConstants().values()) {
						uniqueNames.add(createTemplateFromVar(constant,"lib. "+clib.getName()));
					}
				}
			}
		}
		return sortedList(uniqueNames);		
	}

	/**
	 * Only library functions are listed, each inserted as its name followed by "()".
	 */
	private ArrayList<SimpleTemplate> getFuncNames(Component current) {
		HashSet<SimpleTemplate> uniqueNames = new HashSet<SimpleTemplate>();
		if(current.getLibraries()!=null) {
			for(CostoLibrary clib : current.getLibraries()) {
				if(clib.getAllFunctions()!=null) {
					for(KmlSignature sig : clib.getAllFunctions()) {
						uniqueNames.add(createTemplateFromFunction(sig,"lib. "+clib.getName()));
					}
				}
			}
		}
		return sortedList(uniqueNames);		
	}


	/**
	 * Relies on SimpleTemplate's natural ordering, which Collections.sort needs.
	 */
	private ArrayList<SimpleTemplate> sortedList(Set<SimpleTemplate> uniqueNames) {
		ArrayList<SimpleTemplate> names = new ArrayList<SimpleTemplate>();
		names.addAll(uniqueNames);
		Collections.sort(names);
		return names;
	}

	/**
	 * Variables come from the service enclosing the line and from the component; unlike constants,
	 * libraries add none.
	 */
	private ArrayList<SimpleTemplate> getVarNames(Component current, int line) {
		HashSet<SimpleTemplate> uniqueNames = new HashSet<SimpleTemplate>();
		Service serv = current.getServiceFromLine(line);
		if(serv!=null) {
			if(serv.getVariables()!=null) {
				for(Variable variable : serv.getVariables().values()) {
					uniqueNames.add(createTemplateFromVar(variable, "service "+serv.getName()));
				}
			}
		}
		if(current.getVariables()!=null) {
			for(Variable variable : current.getVariables().values()) {
				uniqueNames.add(createTemplateFromVar(variable, "comp. "+current.getName()));
			}
		}
		return sortedList(uniqueNames);		
	}

	/**
	 * Outside a service, or in one without an interface, an empty list is returned. Otherwise the
	 * names from each required and subprovided list are added, plus the fixed __CALLER and __SELF
	 * channels.
	 */
	private ArrayList<SimpleTemplate> getServiceNames(Component current,int line) {
		HashSet<SimpleTemplate> uniqueNames = new HashSet<SimpleTemplate>();        					
		Service serv = current.getServiceFromLine(line);
		if(serv==null) return new ArrayList<SimpleTemplate>();
		if(serv.getInterface()!= null) {
			uniqueNames.addAll(createTemplateFromServicenames(current,serv.getInterface().getExtrequired()," ext required service",reqImg));
			uniqueNames.addAll(createTemplateFromServicenames(current,serv.getInterface().getCalrequired()," cal required service",reqImg));
			uniqueNames.addAll(createTemplateFromServicenames(current,serv.getInterface().getIntrequired()," int required service",reqImg));
			uniqueNames.addAll(createTemplateFromServicenames(current,serv.getInterface().getSubprovided()," subprovided service",provImg));
			uniqueNames.add(new SimpleTemplate("CALLER channel", "__CALLER"));
			uniqueNames.add(new SimpleTemplate("SELF channel", "__SELF"));									
		}
		return sortedList(uniqueNames);		
	}
	private void detectContext(Component current, int offset) {
	}

	/**
	 * Each name yields five entries whose first argument is the name bare or preceded by "_",
	 * "!!", "??" or "<<". The last three are described by the service's KML signature when the
	 * component declares that service, and by the bare name otherwise. A null name list gives an
	 * empty list.
	 */
	private ArrayList<SimpleTemplate> createTemplateFromServicenames(Component comp,ArrayList<String> allRequired, String origin, Image icon) {
		ArrayList<SimpleTemplate> list = new ArrayList<SimpleTemplate>();
		if(allRequired==null) return list;
		for(String servName : allRequired) {
			String sig = servName;

			Service serv = comp.getService(servName);
			if(serv!=null) {
				KmlSignature ksig = serv.getKmlSignature();
				if(ksig!=null) sig = ksig.toString();
			}
			list.add(new SimpleTemplate(servName,servName+" - "+origin,servName,icon));
			list.add(new SimpleTemplate("_"+servName,servName+" - "+origin,servName,icon));
			list.add(new SimpleTemplate("!!"+servName,sig+" - "+origin,servName,icon));
			list.add(new SimpleTemplate("??"+servName,sig+" - "+origin,servName,icon));
			list.add(new SimpleTemplate("<<"+servName,sig+" - "+origin,servName,icon));
		}
		return list;
	}

	/**
	 * Scans backwards over identifier characters and dots to the first other character: "a + cv.x"
	 * at its end gives "cv.x". If no such character exists, everything up to offset is returned; a
	 * bad offset gives "".
	 */
	private String lastWord(IDocument doc, int offset) {
		try {
			for (int n= offset -1; n>=0; n--) {
				char c= doc.getChar(n);
				if (!Character.isJavaIdentifierPart(c) && c!='.')
					return doc.get(n+1 , offset-n-1);								
				}
			return doc.get(0, offset);
		} catch(BadLocationException e) {}					
		return "";
	}

	private String lastIndent(IDocument doc, int offset) {
		try {
			int start = offset-1;
			int end;
			while(start>=0 && doc.getChar(start)!='\n') start--;
			end = start;
			while(end<offset&& Character.isSpaceChar(doc.getChar(end))) end++;
			System.out.println(start+" - "+end);
			return doc.get(start+1, end-start-1);
		} catch(BadLocationException e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * No context information is offered; the empty array means none.
	 */
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		System.out.println("ComputeContextInformation");
		return NO_CONTEXTS;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		System.out.println("etCompletionProposalAutoActivationCharacters");
		return PROPOSAL_ACTIVATION_CHARS;
	}

	/**
	 * A null array means context information never opens automatically.
	 */
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

}
