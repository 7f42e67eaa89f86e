/*
 * Turns a Kml expression tree into Java source text, one string per node, for a given service or
 * component. Each visit calls acceptEval on child nodes and joins their strings. Operators and
 * function names are looked up in the operators map that init fills; an entry formats the Java
 * text, and an operator with no entry keeps its Kml text. Two pieces of state are shared across
 * visits: notAnAssign is switched off while assignment targets and receive targets are evaluated,
 * and conditions collects comparisons between two identifiers. servicecontext and typesMap decide
 * prefixes, casts and class literals.
 */
package costo.kml2java.export;

import costo.graph.Component;
import costo.graph.Service;
import costo.graph.Spec;
import costo.graph.Variable;
import costo.graph.expressions.ExpressionEvaluatorVisitor;
import costo.graph.expressions.KmlArrayExpression;
import costo.graph.expressions.KmlAssignmentExpression;
import costo.graph.expressions.KmlBinOP;
import costo.graph.expressions.KmlCommunication;
import costo.graph.expressions.KmlCompInitExpression;
import costo.graph.expressions.KmlCompositeExpression;
import costo.graph.expressions.KmlCondition;
import costo.graph.expressions.KmlConstant;
import costo.graph.expressions.KmlExpression;
import costo.graph.expressions.KmlFunction;
import costo.graph.expressions.KmlFunctionCall;
import costo.graph.expressions.KmlIdentifier;
import costo.graph.expressions.KmlIfExpression;
import costo.graph.expressions.KmlLitteralValue;
import costo.graph.expressions.KmlMandatoryCall;
import costo.graph.expressions.KmlNaryOperatorExpression;
import costo.graph.expressions.KmlNopExpression;
import costo.graph.expressions.KmlParOp;
import costo.graph.expressions.KmlPredicate;
import costo.graph.expressions.KmlSignature;
import costo.graph.expressions.KmlTypedStuff;
import costo.graph.expressions.KmlUnaryOp;
import costo.graph.expressions.KmlUnchangedExpression;
import costo.graph.expressions.NavigateExpression;
import costo.graph.types.CostoEnum;
import costo.graph.types.CostoSet;
import costo.graph.types.CostoType;
import costo.graph.types.CostoVoid;
import costo.graph.types.RenamedType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Its purpose is to generate java code from a parse tree representing 
 * a Kml expression, in the context of a given Service or Component.
 * 
 *
 */
@SuppressWarnings("unchecked")
public class JavaExpressionEvaluatorVisitor implements
		ExpressionEvaluatorVisitor<String> {
	
	
	/**
	 * Holds each KmlBinOP that has a replacement and two KmlIdentifier operands, in visit order;
	 * nothing here clears it, and setConditions swaps in another list.
	 */
	private List<KmlBinOP> conditions=new ArrayList<KmlBinOP>();

	/**
	 * A non-null ops map becomes the operators map itself, and init then writes its entries into
	 * it, replacing any caller entry with the same key; with null ops, the map made by the field
	 * initializer is used.
	 */
	public JavaExpressionEvaluatorVisitor(Component componentcontext,
			Service servicecontext, Map<CostoType, String> typesMap,HashMap<String,OperatorReplacement>ops) {
		super();
		this.componentcontext = componentcontext;
		this.servicecontext = servicecontext;
		this.typesMap = typesMap;
		if(ops!=null)
		operators=ops;
		// Runs after operators is chosen, so the entries land in the map that the visits read.
		init();
	}

	/**
	 * Since this is where we have all the knowledge of Java syntax,
	 * the setup of all operators and corresponding replacements is 
	 * here.
	 */
    private void init()
    {
    	// comparison operators are generally translated simply, but 
    	// equality checks are handled differently 
    	operators.put("=", new SimpleReplacement("=="));
    	operators.put("<>", new SimpleReplacement("!="));
    	operators.put(">", new SimpleReplacement(">"));
        operators.put(">=", new SimpleReplacement(">="));
        operators.put("<", new SimpleReplacement("<"));
        operators.put("<=", new SimpleReplacement("<="));
        operators.put("mod", new SimpleReplacement("%"));
    	
        // boolean operators each need different replacement patterns 
        operators.put("not", new SimpleReplacement("!"));
        operators.put("or", new SimpleReplacement("||"));
        operators.put("and", new SimpleReplacement("&&"));
        
        // Through OperatorToFunctionCall, "a implies b" becomes "implies(a,b)".
        operators.put("implies", new OperatorToFunctionCall("implies"));
        
        // Set operators
       operators.put("asSTring", new OperatorToMethodCall("toString"));        
       // As function calls these give a method call on the argument: asSTring(x) becomes
       // x.toString().
       operators.put("BooleanAsSTring", new OperatorToMethodCall("toString"));
       operators.put("IntegerAsSTring", new OperatorToMethodCall("toString"));
       operators.put("SetAsSTring", new OperatorToMethodCall("toString"));

       // As a binary operator, "a union b" becomes a.unionK(b); as a call, union(a,b) gives the
       // same text.
       operators.put("union", new OperatorToMethodCall("unionK"));
       operators.put("count", new OperatorToMethodCall("countK"));
       operators.put("excludes", new OperatorToMethodCall("excludesK"));
       operators.put("excludesAll", new OperatorToMethodCall("excludesAllK"));
       operators.put("excluding", new OperatorToMethodCall("excludingK"));
       operators.put("add", new OperatorToMethodCall("addK"));
       operators.put("includes", new OperatorToMethodCall("includesK"));
       operators.put("includesAll", new OperatorToMethodCall("includesAllK"));
       operators.put("including", new OperatorToMethodCall("includingK"));
       operators.put("intersection", new OperatorToMethodCall("intersectionK"));
       operators.put("isEmpty", new OperatorToMethodCall("isEmptyK"));
       operators.put("size", new OperatorToMethodCall("sizeK"));
       operators.put("notEmpty", new OperatorToMethodCall("notEmptyK"));
       operators.put("oneOf", new OperatorToMethodCall("oneOfK"));
       operators.put("differ", new OperatorToMethodCall("differK"));
       operators.put("notIn", new OperatorToMethodCall("notInK"));
       // in is different, because the call goes from the element to the set
       // the correct call is Set.inK(Element)
       operators.put("in", new OperatorToMethodCall("inK",true));
       // A SimpleReplacement, so singleton(x) becomes the plain call singletonK(x) rather than a
       // method on x.
       operators.put("singleton", new SimpleReplacement("singletonK"));
       
       // Iterators
          
       operators.put("setIterate", new FunctionToIteratorReplacement("setIterate"));
       
       // Looked up by function name in visit(KmlFunctionCall) and formatted through
       // generateFromFunCall.
       operators.put("setForAllElem", new FunctionToMethodWithPredicateReplacement("setForAllElem"));
       operators.put("setExistElem", new FunctionToMethodWithPredicateReplacement("setExistElem"));
       operators.put("setFindElem", new FunctionToMethodWithPredicateReplacement("setFindElem"));
       operators.put("setSelectElem", new FunctionToMethodWithPredicateReplacement("setSelectElem"));
       
       	
    }
	
	
	/**
	 * Keyed by Kml operator or function name, and read by the visits for binary operators, unary
	 * operators and function calls.
	 */
	HashMap<String,OperatorReplacement> operators=new HashMap<String, OperatorReplacement>();
   
		
	/**
	 * Wraps interlocutor and communication names so they appear as Java string literals.
	 */
	public static final String QUOTE="\"";

	Component componentcontext=null;
	
	/**
	 * When non-null, non-constant variables declared in a Component are reached through "owner.".
	 */
	Service servicecontext=null;
	
	/**
	 * Java type name for each CostoType, used in casts, in constructor calls for emptySet, in
	 * Class literals and as a set's receiver type.
	 */
	Map<CostoType,String> typesMap=null;


	/**
	 * Whether identifiers are being evaluated as r-values; when false
	 * (left hand side of an assignment, receive targets) no getter is generated.
	 */
	private boolean notAnAssign=true;

	@Override
	public String visit(KmlArrayExpression expression) {
		return expression.getLeftPart().acceptEval(this)
				+"["+expression.getIndex().acceptEval(this)+"]";
	}

	/**
	 * Produces "target = (Type)value", or a call-and-receive sequence when the right side is a
	 * communication.
	 */
	@Override
	public String visit(KmlAssignmentExpression expression) {
		String result="";
		// While the flag is false, identifiers come out as plain names instead of getters, as an
		// assignment target needs; it is set back before the right side is evaluated.
		notAnAssign=false;
		String leftpart=expression.getLeftOperand().acceptEval(this);
		notAnAssign=true;
		String rightpart="";
		String type=typesMap.get(expression.getLeftOperand().getType());
		
		// Left-operand types missing from typesMap fall back to the expression's own type name.
		if(type==null){
			
			type=expression.getType().toString();
		}
		
		// The right side is deep-copied and changed twice: first into a CALL_SERVICE statement,
		// then into RECEIVE_RESULT with the left operand as its only parameter, so the received
		// value is stored in it. Because this works on a copy, the original tree keeps its action
		// type and parameters. Here leftpart is reused for the call statement, and the target
		// evaluated above is not used.
		if(expression.getRightOperand().isCommunication()){
			// cloning the expression because communications work differently for
			// a right or left hand side assignment
			KmlCommunication comm=(KmlCommunication) expression.getRightOperand().deepCopy();
			// call service
			comm.setActionType(KmlCommunication.CALL_SERVICE);
			leftpart=comm.acceptEval(this)+"\n";
			// receive service return
			comm.setActionType(KmlCommunication.RECEIVE_RESULT);
			
			ArrayList<KmlExpression> parameters = new ArrayList<KmlExpression>();
			parameters.add(expression.getLeftOperand());
			comm.setParameters(parameters);
			
			rightpart=comm.acceptEval(this);
			
			result=leftpart+rightpart;
		}
		else{
		
	      rightpart= expression.getRightOperand().acceptEval(this);
	      
	      // Every "emptySet" in the text becomes a constructor of the left type: with typesMap
	      // giving IntSet, "s := emptySet" yields "s = (IntSet)new IntSet()".
	      int index=rightpart.indexOf("emptySet");
	      if(index!=-1){
	    	  rightpart=rightpart.replaceAll("emptySet", "new "+typesMap.get(expression.getLeftOperand().getType())+"()");
	      } 
	 
	      // For "x := -1" this gives "x = (Integer)(-1)".
	      if(rightpart.startsWith("-")){
	    	  // (Integer)- x would be read as a subtraction
	    	  rightpart="("+rightpart+")";
	      }
	      result=leftpart+" = ("+type+")"+rightpart;
		}
		return result;
		
	}

	/**
	 * Equality goes through equals unless the left operand is a constant or a computed operator
	 * result. Other operators with a replacement are formatted by it. Any other operator is
	 * written as "left op right".
	 */
	@Override
	public String visit(KmlBinOP expression) {
		String s ="";
		OperatorReplacement rep=operators.get(expression.getOperator());
		if(rep==null){
			s=expression.getLeftOperand().acceptEval(this)+" "+expression.getOperator()+" "+
			expression.getRightOperand().acceptEval(this);
		} else {
			// For an identifier left operand, "a <> b" becomes "!getA().equals(getB())".
			if(expression.getOperator().equals("=") || expression.getOperator().equals("<>")){
				// this is an equality (or inequality) check which in java requires
				// the use of an equals method; a constant or computed
				// (primitive) left operand is compared with == (!=)
				if(! (expression.getLeftOperand() instanceof KmlConstant || expression.getLeftOperand() instanceof KmlBinOP
						|| expression.getLeftOperand() instanceof KmlUnaryOp)){				
					s=(expression.getOperator().equals("<>") ? "!" : "")+expression.getLeftOperand().acceptEval(this)+".equals("+
					expression.getRightOperand().acceptEval(this)+")";
					
				} else {
					// The identifier-pair test here is the same as in the branch below, so such
					// comparisons land in conditions.
					if((expression.getLeftOperand() instanceof KmlIdentifier) && 
							(expression.getRightOperand()  instanceof KmlIdentifier) )
					this.conditions.add(expression);
					
					// A constant on the left keeps the operator: "0 = n" becomes "0 == getN()".
					s= rep.generateFromBinOP(expression.getLeftOperand().acceptEval(this), expression.getRightOperand().acceptEval(this));
					
				}
				
			} else {
				if((expression.getLeftOperand() instanceof KmlIdentifier) && 
						(expression.getRightOperand()  instanceof KmlIdentifier) )
				this.conditions.add(expression);
			
				// E.g. "a and b" gives "getA() && getB()"; "a union b" gives
				// "getA().unionK(getB())".
				s= rep.generateFromBinOP(expression.getLeftOperand().acceptEval(this), expression.getRightOperand().acceptEval(this));
			}
		}
		return s;
		
	}

	/**
	 * Call, emit and return pass their evaluated parameters in new Object[]{...}. Receives treat
	 * their parameters as targets instead: the call gets a Class array of their types, and each
	 * target is assigned from rcvresult[i] with a cast. Every receive opens a block with "{" in
	 * msgtype and closes it through assignments, so rcvresult stays local. With targets x:Integer
	 * and y:Boolean, the text ends "new Class<?>[]{Integer.class,Boolean.class},this);\nx =
	 * (Integer) rcvresult[0 ];\ny = (Boolean) rcvresult[1 ];\n}".
	 */
	@Override
	public String visit(KmlCommunication expression) {
		String msgtype="";
		
		String assignments="";
		boolean objects=true;
		switch (expression.getActionType()) {
		case KmlCommunication.CALL_SERVICE:
			msgtype="this.callService(";
			
			break;
		case KmlCommunication.RECEIVE_CALL:
			msgtype="{Object[] rcvresult=this.receiveServiceCall(";
			objects=false;
			break;
		case KmlCommunication.RECEIVE_RESULT:
			msgtype="{Object[] rcvresult=this.receiveServiceReturn(";
			objects=false;
			break;
		case KmlCommunication.RECEIVE_MESSAGE:
			msgtype="{Object[] rcvresult=this.receiveMessage(";
			objects=false;
			break;
		case KmlCommunication.EMIT_MESSAGE:
			msgtype="this.emitMessage(";
			break;
		case KmlCommunication.RETURN_SERVICE:
			msgtype="this.returnService(";
			break;
		}
		
		StringBuffer params = null;
		
		if(objects){
			params=new StringBuffer(",new Object[]{");
			if(expression.getParameters()!=null && !expression.getParameters().isEmpty()){
				for (KmlExpression par : expression.getParameters()) {
					params.append(par.acceptEval(this));
					params.append(",");
				}
				// Drops the trailing comma; with no parameters the array stays "{" and later
				// becomes "new Object[]{}".
				params.deleteCharAt(params.length() - 1);
			} 
		} else  {
			params=new StringBuffer(",new Class<?>[]{");
			StringBuffer assignResults=new StringBuffer("\n");
			if(expression.getParameters()!=null && !expression.getParameters().isEmpty()){
				int i=0;
				// Targets are written as plain names, not getters; the flag is restored once the
				// loop ends.
				notAnAssign=false;
				for (KmlExpression par : expression.getParameters()) {
					assignResults.append(par.acceptEval(this));
					assignResults.append(" = (");
					assignResults.append(typesMap.get(par.getType()));
					assignResults.append(") rcvresult[");
					assignResults.append(i);
					assignResults.append(" ];\n");
					params.append(typesMap.get(par.getType()));
					params.append(".class,");
					i++;
				}
				notAnAssign=true;
				params.deleteCharAt(params.length() - 1);
				assignments=assignResults.toString();
			}
			// the received values live in a block of their own
			assignments+="}";
	
		}
		
		// Closes the array literal; ",this)" then passes this as the last argument.
		params.append("}");
		return msgtype
				+ QUOTE
				+ expression.getInterlocutorSet().toString()
				+ QUOTE
				+ "," 
				+ QUOTE
				+ expression.getCommunicationName()
				+ QUOTE 
				+ params.toString()
 				+",this);"
				+assignments;
	}

	/**
	 * Puts ";" after each part, inside braces: {a;b;}. A part that already ends in ";" yields
	 * ";;", which Java accepts as an empty statement.
	 */
	@Override
	public String visit(KmlCompositeExpression expression) {
		StringBuffer params = new StringBuffer("{");
		if(expression.getExpressions()!=null){
			for (KmlExpression par : expression.getExpressions()) {
				params.append(par.acceptEval(this));
				params.append(";");
			}
		}
		params.append("}");
		return params.toString();
	}

	@Override
	public String visit(KmlCondition expression) {
		return expression.getExpression().acceptEval(this);
	}

	@Override
	public String visit(KmlConstant expression) {
		//TODO constants of other types; enums, sets etc
		return expression.getRawValue();
	}

	/**
	 * Prints a diagnostic to stderr and copies the Kml text as it is.
	 */
	@Override
	public String visit(KmlExpression expression) {
		// is not implemented as it is not to be used
		System.err.println("visitor called on unqualified expression"+ expression.getPositionAsText() + " " + expression.getClass()+" "+expression.getRawValue());
		return expression.getRawValue();
	}

	/**
	 * Without a replacement the result is "name(args)", with a ";" added when the type is the
	 * CostoVoid instance, so f(a,b) becomes "f(getA(),getB())". With a replacement, the operands
	 * are evaluated first and then passed to it.
	 */
	@Override
	public String visit(KmlFunctionCall expression) {
		String result = null;
		String functionName = expression.getFunctionName();
		OperatorReplacement rep = operators.get(functionName);
		// Prints the raw text and its replacement to stdout for names starting with "assert".
		if(functionName.startsWith("assert")){
			System.out.println(expression.getRawValue()+rep);
		} 
				
		if (rep == null) {
			StringBuffer params = new StringBuffer(functionName);
			params.append("(");
			if(expression.getOperands()!=null && !expression.getOperands().isEmpty()){
				for (KmlExpression par : expression.getOperands()) {
				
					params.append(par.acceptEval(this));					
				
					params.append(",");
				}
			 params.deleteCharAt(params.length() - 1);
			}
			params.append(")");
			// Compared by identity with the shared CostoVoid instance.
			if(expression.getType()==CostoVoid.instance)
				params.append(";");
			result = params.toString();
		} else {
			ArrayList<String> operands=new ArrayList<String>();
			if(expression.getOperands()!=null){
				for (KmlExpression par : expression.getOperands()) {
					operands.add(par.acceptEval(this));				
				
				}
				// A replacement object is shared by every call of that name, so the receiver type
				// set here stays until a later set-typed call overwrites it.
				if(expression.getOperands().size()>0){
					CostoType ct=expression.getOperands().get(0).getType();
					if(ct instanceof CostoSet) {
						rep.setReceiverType(typesMap.get(((CostoSet)ct).getReftype()));
					}
				}
			}
			result= rep.generateFromFunCall(operands.toArray(new String[0]));
		}
		return result; 
	}

	/**
	 * Depending on whether its a variable declared in the service or component
	 * the correct name may need to be generated
	 * In  general however variables are declared as class attributes
	 */
	@Override
	public String visit(KmlIdentifier expression) {
		// Enum constants become Type.name. The other variables start from the raw text, get a
		// getter when read, get "owner." when a service reads a component's variable, and end with
		// ".value" when their type renames a primitive. In a service, reading a component variable
		// "count" whose type renames a primitive gives "owner.getCount().value", and the same
		// variable as a target gives "owner.count.value".
		Variable variable = expression.getVar();
		if (variable!=null) {
			if(variable.getCtype()!=null) {
				if ((variable.getCtype() instanceof CostoEnum) && (variable.isConstant())) {
					return variable.getType() + "." + variable.getName();				
				} 
			}
			String s = expression.getRawValue();
						
			String postfix="";
			if(variable.getCtype()!=null) {
				if ((variable.getCtype() instanceof RenamedType) && ((RenamedType)variable.getCtype()).getSourcetype().isPrimitive()) {
					postfix=".value";
				}
			}
			if(!variable.isConstant()){
				if(notAnAssign)
				  s=getify(s);
			}
			if (servicecontext != null && variable.getDeclarationContext() instanceof Component) {
				if(!variable.isConstant()){
				  s="owner."+s;
				}
			} 
			return s+postfix;
		}

		// Identifiers with no bound variable are emitted as written.
		return expression.getRawValue();
	}

	/**
	 * Translates an attribute into the corresponding getter call, so that
	 * it can be used as an r value.
	 * Only the part before the first dot is turned into a getter, so
	 * variables having at least two dots a.b.c become getA().b.c rather than
	 * getA().getB().c
	 * @param s
	 * @return
	 */
	private String getify(String s)
	{
		int i=s.indexOf(".");
		// Needs a non-empty name; "x" gives "getX()".
		if(i==-1)
		return "get"+s.substring(0,1).toUpperCase()+s.substring(1)+"()";
		return "get"+s.substring(0,1).toUpperCase()+s.substring(1,i)+"()."+s.substring(i+1,s.length()); 
	}

	/**
	 * Builds "if (c) { t;} else { e;}". The else part is added only when present, and ";" always
	 * follows each branch.
	 */
	@Override
	public String visit(KmlIfExpression expression) {
		KmlExpression ifexp = expression.getIfexp();
		KmlExpression elseexp = expression.getElseexp();
		KmlExpression thenexp = expression.getThenexp();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("if (");
		stringBuilder.append(ifexp.acceptEval(this));
		stringBuilder.append(") { ");
		stringBuilder.append(thenexp.acceptEval(this));
		stringBuilder.append(";}");
		if (elseexp != null) {
			stringBuilder.append(" else {");
			stringBuilder.append(elseexp.acceptEval(this));
			stringBuilder.append(";}");
		}
		return stringBuilder.toString();
	}

	@Override
	public String visit(KmlLitteralValue expression) {
		// TODO fix when dealing with enums etc
		return expression.getRawValue();
	}

	/**
	 * Start and end surround the operand, e.g. "(" and ")".
	 */
	@Override
	public String visit(KmlParOp expression) {
		return expression.getStart()
				+ expression.getOperand().acceptEval(this)
				+ expression.getEnd();
	}

	@Override
	public String visit(KmlPredicate expression) {
		HashMap<String, Variable> existentials = expression.getExistentials();
		HashMap<String, Variable> universals = expression.getUniversals();
		String s = "";
		if (universals != null) {
			s += Spec.listToString(universals.values(),"forall ", ";", "");				
		}
		if (existentials != null) {
			s += " " + Spec.listToString(existentials.values()," exists ", ";", "");
		}
		// Any non-null quantifier map, even an empty one, adds " | ", so s is never empty and the
		// whole predicate is replaced by "true".
		if (existentials != null || universals != null) {
			s += " | ";
		}
		if (!s.equals("")) {
			// quantifiers cannot be translated
			System.err.println("Cannot currently evaluate forall and exists "+expression.getPositionAsText()+s);
			
			return "true";
		} else {
			 return expression.getExpression().acceptEval(this);
		}
	}

	@Override
	public String visit(KmlSignature expression) {
		// is not implemented as it is not to be used
		System.err.println("visitor called on KmlSignature expression"+ expression.getPositionAsText() + " " + expression.getClass()+" "+expression.getRawValue());
		return expression.getRawValue();
	}

	@Override
	public String visit(KmlFunction expression) {
		// is not implemented as it is not to be used
		System.err.println("visitor called on KmlFunction expression"+ expression.getPositionAsText() + " " + expression.getClass()+" "+expression.getRawValue());
		return expression.getRawValue();
	}

	/**
	 * is not implemented
	 */
	@Override
	public String visit(KmlTypedStuff expression) {
		// is not implemented as it is not to be used
		System.err.println("visitor called on KmlTypedStuff expression"+ expression.getPositionAsText() + " " + expression.getClass()+" "+expression.getRawValue());
		return expression.getRawValue();
	}

	/**
	 * A replacement gets "" as its left operand; for "not x", SimpleReplacement gives " ! getX()".
	 * Otherwise the result is "op operand".
	 */
	@Override
	public String visit(KmlUnaryOp expression) {
		String s ="";
		OperatorReplacement rep=operators.get(expression.getOpname());
		if(rep==null){
			s=expression.getOpname()+" "+
			expression.getOperand().acceptEval(this);
		} else {
			s= rep.generateFromBinOP("",expression.getOperand().acceptEval(this));
		}
		return s;
	}
	
	@Override
	public String visit(NavigateExpression expression) {
		System.err.println("visitor called on NavigateExpression expression"+ expression.getPositionAsText() + " " + expression.getClass()+" "+expression.getRawValue());
		return expression.getRawValue();
	}
	

	@Override
	public String visit(KmlMandatoryCall expression) {
		System.err.println("visitor called on KmlMandatoryCall expression"+ expression.getPositionAsText() + " " + expression.getClass()+" "+expression.getRawValue());
		// The Kml text is emitted behind "//", so it appears as a Java line comment.
		return "//"+expression.getRawValue();
	}


	@Override
	public String visit(KmlNaryOperatorExpression expression) {
		System.err.println("visitor called on KmlNaryCall expression"+ expression.getPositionAsText() + " " + expression.getClass()+" "+expression.getRawValue());
		return expression.getRawValue();
	}
	
	/**
	 * This is not done
	 * for now it returns "true" as a dummy expression in the hope that this
	 * method will never be called.
	 */
	@Override
	public String visit(KmlUnchangedExpression expression) {
		// We should probably not be here.
		// caller should handle this case
		return "true";
	}

	
	public Component getComponentcontext() {
		return componentcontext;
	}

	public void setComponentcontext(Component componentcontext) {
		this.componentcontext = componentcontext;
	}

	public Service getServicecontext() {
		return servicecontext;
	}

	/**
	 * Changes which identifiers later visits prefix with "owner.".
	 */
	public void setServicecontext(Service servicecontext) {
		this.servicecontext = servicecontext;
	}
	




	/**
	 * Produces "c.setConfig(\"init\",a,b);" with each argument evaluated. Null or empty args give
	 * "c.setConfig(\"init\",null);".
	 */
	@Override
	public String visit(KmlCompInitExpression compinit) {
		String theparams = "";
		ArrayList<KmlExpression> args = compinit.getArgs();
		if (args==null || args.size()==0) theparams += ",null";
		if (args != null) {
			for (KmlExpression arg:  args) {
				theparams += "," + arg.acceptEval(this);
			}
		}
		String line = compinit.getCompvarname()+".setConfig(\""+ compinit.getInitservicename()+"\"" + theparams + ");";	
		return line;
		
	}

	/**
	 * Emits nothing, after a note on stdout.
	 */
	@Override
	public String visit(KmlNopExpression expression) {
		System.out.println("KmlNopExpression");
		return "";
	}

	/**
	 * Later comparisons are appended to the given list.
	 */
	public void setConditions(List<KmlBinOP> conditions) {
		this.conditions = conditions;
	}

	/**
	 * Returns the live list that visits keep appending to.
	 */
	public List<KmlBinOP> getConditions() {
		return conditions;
	}
	



	
	
	
	}
