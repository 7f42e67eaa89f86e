/*
 * Reads KML text as a token list and builds model objects from it by recursive descent:
 * components, test intentions, the three library files, single expressions and variable
 * declaration lists. Names are resolved against a stack of scopes and type, function and
 * enum-literal tables, which are filled from the DEFAULT library, any USES libraries and the
 * file's own declarations. Each syntax error is logged through the factory's logger before a
 * SyntaxException is thrown, and callers catch it only to skip ahead to a safe token. Checks that
 * depend on sections declared later, such as promoted variables and services, Def expressions and
 * communication types, are queued and run once the whole component is read.
 */
package costo.graph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import costo.graph.KmlLexer.Token;
import costo.graph.expressions.KmlArrayExpression;
import costo.graph.expressions.KmlAssignmentExpression;
import costo.graph.expressions.KmlBinOP;
import costo.graph.expressions.KmlCommunication;
import costo.graph.expressions.KmlCompInitExpression;
import costo.graph.expressions.KmlCompositeExpression;
import costo.graph.expressions.KmlCondition;
import costo.graph.expressions.KmlConstant;
import costo.graph.expressions.KmlExpression;
import costo.graph.expressions.KmlFunctionCall;
import costo.graph.expressions.KmlIdentifier;
import costo.graph.expressions.KmlIfExpression;
import costo.graph.expressions.KmlLitteralValue;
import costo.graph.expressions.KmlMandatoryCall;
import costo.graph.expressions.KmlNopExpression;
import costo.graph.expressions.KmlParOp;
import costo.graph.expressions.KmlPredicate;
import costo.graph.expressions.KmlSignature;
import costo.graph.expressions.KmlUnaryOp;
import costo.graph.expressions.KmlUnchangedExpression;
import costo.graph.expressions.NavigateExpression;
import costo.graph.types.AnyType;
import costo.graph.types.CostoArray;
import costo.graph.types.CostoBoolean;
import costo.graph.types.CostoChar;
import costo.graph.types.CostoEnum;
import costo.graph.types.CostoInteger;
import costo.graph.types.CostoRange;
import costo.graph.types.CostoSet;
import costo.graph.types.CostoString;
import costo.graph.types.CostoType;
import costo.graph.types.CostoVoid;
import costo.graph.types.RenamedType;
import costo.graph.types.StructuredType;

/**
 * Recursive-descent reader of KML (components, test intentions, library files, expressions):
 * builds the model, binds names and types, logs errors to the factory's logger.
 */
class KmlParser {

	/**
	 * Category strings passed to the logger with each message.
	 */
	static final String SYNTAX = "SYNTAX ERROR", TYPE = "TYPE ERROR", INTERFACE = "INTERFACE ERROR",
			COMPOSITION = "COMPOSITION ERROR", LINK = "LINK COMPATIBILITY ERROR";

	/**
	 * Section keywords: recovery in readComponent and skipTo stops on them, and ident() never
	 * accepts one as a name.
	 */
	static final HashSet<String> TOP = new HashSet<String>(Arrays.asList("DESCRIPTION", "INTERFACE", "USES", "TYPES",
			"CONSTANTS", "VARIABLES", "INVARIANT", "INITIALIZATION", "PROPERTIES", "SERVICES", "END_SERVICES",
			"COMPOSITION", "END_COMPOSITION", "INPUT", "OUTPUT", "ORACLE", "COMPONENT", "APPLICATION", "TEST_INTENTION"));

	/**
	 * Service and composition keywords; like TOP they end a list() and are refused as names.
	 */
	static final HashSet<String> KEYWORDS = new HashSet<String>(Arrays.asList("provided", "required", "End", "Interface",
			"Pre", "Constants", "Variables", "Initialization", "Behavior", "Behaviour", "Post", "Virtual", "Assembly",
			"Components", "Links", "Configuration"));

	static final List<String> COMPARISONS = Arrays.asList("=", "<>", "<", "<=", ">", ">=", "in", "notIn");

	/**
	 * By the time this is thrown its message is already logged, so catchers only need to move pos.
	 */
	static class SyntaxException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		SyntaxException(String msg) {
			super(msg);
		}
	}

	interface Item {
		void read();
	}

	/**
	 * pos indexes toks; comp stays null when a library, expression or declaration list is read, so
	 * those errors are logged without a component.
	 */
	private final ComponentFactory cf;
	private final String file;
	private final String src;
	private final ArrayList<Token> toks;
	private int pos;
	/**
	 * While true, error() drops all but syntax errors; set only during the first pass over a Def
	 * expression.
	 */
	private boolean deferring;
	private Component comp;
	/**
	 * Checks run after the last section, so they may refer to composition and services declared
	 * further down.
	 */
	private final ArrayList<Runnable> deferred = new ArrayList<Runnable>();
	/**
	 * Every name listed in an INTERFACE group, component or service level; each must name a
	 * service of the component at the end.
	 */
	private final ArrayList<Token> ifaceNames = new ArrayList<Token>();
	private final HashMap<String, CostoType> types = new HashMap<String, CostoType>();
	private final HashMap<String, Variable> literals = new HashMap<String, Variable>();
	private final HashMap<String, KmlSignature> functions = new HashMap<String, KmlSignature>();
	/**
	 * Innermost scope last; index 0 holds library constants, so component, service and quantifier
	 * names shadow them.
	 */
	private final ArrayList<Map<String, Variable>> scopes = new ArrayList<Map<String, Variable>>();

	KmlParser(ComponentFactory cf, String file, String text) {
		this.cf = cf;
		this.file = file;
		this.src = text;
		for (CostoType t : new CostoType[] { CostoInteger.instance, CostoBoolean.instance, CostoChar.instance,
				CostoString.instance, CostoVoid.instance, AnyType.instance })
			types.put(t.getName(), t);
		scopes.add(new HashMap<String, Variable>());
		// The token list must end with an EOF token: next() never moves past it and peek(k) clamps
		// to the last token.
		toks = KmlLexer.tokenize(text, this);
	}

	// ---------------------------------------------------------------- entry points

	/** COMPONENT, APPLICATION or TEST_INTENTION; null when the header cannot be read */
	Component readComponent(String cacheKey) {
		Token kw = peek();
		if (!is("COMPONENT") && !is("APPLICATION") && !is("TEST_INTENTION")) {
			error(SYNTAX, "expected COMPONENT, APPLICATION or TEST_INTENTION but found " + kw, kw);
			return null;
		}
		// Only the keyword was matched; a missing name returns null without reading further.
		pos++;
		Token n = peek();
		if (n.kind != KmlLexer.IDENT) {
			error(SYNTAX, "expected a name but found " + n, n);
			return null;
		}
		pos++;
		comp = new Component(n.text);
		at(comp, kw);
		comp.setAppli(kw.text.equals("APPLICATION"));
		comp.setIntention(kw.text.equals("TEST_INTENTION"));
		comp.setFilePath(file);
		comp.setFactory(cf);
		comp.setLogger(cf.getLogger());
		comp.setInterface(new ComponentInterface());
		// Cached before the body is read, so a composition that names this component again finds
		// it instead of reading the file once more.
		cf.loading(cacheKey, comp);
		// Variables are pushed after constants, so a variable shadows a constant with the same
		// name.
		scopes.add(comp.getConstants());
		scopes.add(comp.getVariables());
		CostoLibrary def = cf.getDefaultLibrary();
		if (def != null) {
			use(def);
			comp.getLibraries().add(def);
		}
		while (peek().kind != KmlLexer.EOF) {
			int start = pos;
			try {
				section();
			} catch (SyntaxException e) {
				// A section that threw without consuming anything would repeat forever; skipping
				// one token guarantees progress.
				if (pos == start)
					pos++;
				while (peek().kind != KmlLexer.EOF && !TOP.contains(peek().text))
					pos++;
				// An END_ keyword closes the broken section rather than opening a new one, so it
				// is consumed too.
				if (peek().text.startsWith("END_"))
					pos++;
			}
		}
		for (Runnable r : deferred)
			r.run();
		for (Token t : ifaceNames)
			if (comp.getService(t.text) == null)
				error(INTERFACE, "service " + t.text + " is not declared", t);
		comp.setLastLine(last().line);
		return comp;
	}

	/** kind 0: types.klt, 1: functions.klf, 2: constants.klc */
	void readLibrary(final CostoLibrary lib, final int kind) {
		// A library other than DEFAULT sees DEFAULT's types, constants and functions; DEFAULT
		// itself sees only its own.
		if (!lib.getName().equals("DEFAULT") && cf.getDefaultLibrary() != null)
			use(cf.getDefaultLibrary());
		use(lib);
		// Pushed so a constant may use constants declared above it in the same file.
		scopes.add(lib.getConstants());
		while (peek().kind != KmlLexer.EOF) {
			list(new Item() {
				public void read() {
					if (kind == 0)
						typeDecl(lib.getTypes());
					else if (kind == 1)
						function(lib);
					else
						constDecl(lib.getConstants(), null);
				}
			});
			// list() stops at any keyword; in a library file a keyword is out of place, so it is
			// reported and skipped.
			if (peek().kind != KmlLexer.EOF) {
				error(SYNTAX, "unexpected " + peek(), peek());
				pos++;
				recover();
			}
		}
	}

	/** one expression; throws on a syntax error */
	KmlExpression readExpression() {
		useDefault();
		KmlExpression e = expr();
		if (peek().kind != KmlLexer.EOF)
			throw syntax("unexpected " + peek());
		return e;
	}

	/** name : Type; ... ; throws on a syntax error */
	ArrayList<Variable> readVarDecls() {
		// Declarations are separated by ';' and a trailing ';' is allowed: "x : Integer; y :
		// Integer" and "x : Integer;" both read.
		useDefault();
		ArrayList<Variable> result = new ArrayList<Variable>();
		while (peek().kind != KmlLexer.EOF) {
			Token n = ident();
			expect(":");
			result.add(at(new Variable(n.text, typeRef()), n));
			if (!accept(";") && peek().kind != KmlLexer.EOF)
				throw syntax("expected ';' but found " + peek());
		}
		return result;
	}

	private void useDefault() {
		if (cf.getDefaultLibrary() != null)
			use(cf.getDefaultLibrary());
	}

	/**
	 * Later libraries replace earlier entries with the same name; constants go into the outermost
	 * scope.
	 */
	private void use(CostoLibrary lib) {
		for (CostoType t : lib.getTypes().values())
			addType(t);
		scopes.get(0).putAll(lib.getConstants());
		for (KmlSignature s : lib.getFunctions())
			functions.put(s.getName(), s);
	}

	/**
	 * Each enum literal becomes a constant Variable of that enum, found by name() only after every
	 * scope misses.
	 */
	private void addType(CostoType t) {
		types.put(t.getName(), t);
		if (t instanceof CostoEnum)
			for (String lit : ((CostoEnum) t).getEnums()) {
				Variable v = new Variable(lit, t);
				v.setConstant(true);
				literals.put(lit, v);
			}
	}

	// ---------------------------------------------------------------- tokens and errors

	private Token peek() {
		return toks.get(pos);
	}

	private Token peek(int k) {
		return toks.get(Math.min(pos + k, toks.size() - 1));
	}

	/**
	 * The last consumed token, or the first token when nothing is consumed yet; its end bounds the
	 * source text kept by fin().
	 */
	private Token last() {
		return toks.get(Math.max(0, Math.min(pos, toks.size() - 1) - 1));
	}

	private Token next() {
		Token t = peek();
		if (t.kind != KmlLexer.EOF)
			pos++;
		return t;
	}

	/**
	 * Only names and symbols match, so a string or number token with the same text never does.
	 */
	private boolean is(String s) {
		Token t = peek();
		return (t.kind == KmlLexer.IDENT || t.kind == KmlLexer.SYM) && t.text.equals(s);
	}

	private boolean accept(String s) {
		if (!is(s))
			return false;
		pos++;
		return true;
	}

	private Token expect(String s) {
		if (!is(s))
			throw syntax("expected '" + s + "' but found " + peek());
		return next();
	}

	private boolean isKeyword(Token t) {
		return t.kind == KmlLexer.IDENT && (TOP.contains(t.text) || KEYWORDS.contains(t.text));
	}

	private boolean atEnd() {
		return peek().kind == KmlLexer.EOF || isKeyword(peek());
	}

	private Token ident() {
		Token t = peek();
		if (t.kind != KmlLexer.IDENT || isKeyword(t))
			throw syntax("expected a name but found " + t);
		return next();
	}

	/**
	 * A leading '-' is a separate token: "- 5" gives -5.
	 */
	private int intLit() {
		boolean neg = accept("-");
		Token t = peek();
		if (t.kind != KmlLexer.INT)
			throw syntax("expected a number but found " + t);
		pos++;
		return neg ? -Integer.parseInt(t.text) : Integer.parseInt(t.text);
	}

	/**
	 * Logs at the current token and returns the exception, so "throw syntax(...)" reports exactly
	 * once.
	 */
	private SyntaxException syntax(String msg) {
		error(SYNTAX, msg, peek());
		return new SyntaxException(msg);
	}

	private void error(String type, String msg, Token t) {
		error(type, msg, t.line, t.col);
	}

	void error(String type, String msg, int line, int col) {
		// Type and name errors of a Def expression's first pass are dropped; the deferred second
		// pass, run with deferring false, reports them.
		if (deferring && !type.equals(SYNTAX))
			return;
		cf.getLogger().log(msg, comp, type, line, col, file);
	}

	/** skips to after the next ';' or to the next keyword */
	private void recover() {
		while (!atEnd()) {
			Token t = next();
			if (t.kind == KmlLexer.SYM && t.text.equals(";"))
				return;
		}
	}

	/**
	 * Stops before the first of the stop tokens or a section keyword; EOF also ends it.
	 */
	private void skipTo(String... stops) {
		List<String> l = Arrays.asList(stops);
		while (peek().kind != KmlLexer.EOF && !l.contains(peek().text) && !TOP.contains(peek().text))
			pos++;
	}

	/** items separated by ';' up to the next keyword */
	private void list(Item item) {
		// A failed item is skipped through its ';' by recover() and the next item read without a
		// separator check. A missing ';' is reported and also recovered, which drops the following
		// item: in "a :: Integer b :: Integer; c :: Integer" the error is at b, recover() skips to
		// after ';', and only a and c are declared.
		while (!atEnd()) {
			try {
				item.read();
			} catch (SyntaxException e) {
				recover();
				continue;
			}
			if (!accept(";") && !atEnd()) {
				error(SYNTAX, "expected ';' but found " + peek(), peek());
				recover();
			}
		}
	}

	private <E extends KmlElement> E at(E e, Token t) {
		e.setPosition(t.line, t.col);
		return e;
	}

	/**
	 * The raw value is the source from the start token to the end of the last consumed token;
	 * Math.max keeps it empty instead of failing when that end lies before the start.
	 */
	private <E extends KmlExpression> E fin(E e, Token start, CostoType type) {
		at(e, start);
		e.setType(type);
		e.setRawValue(src.substring(start.start, Math.max(start.start, last().end)));
		return e;
	}

	/**
	 * Innermost scope first, so the nearest declaration wins.
	 */
	private Variable lookup(String name) {
		for (int i = scopes.size() - 1; i >= 0; i--) {
			Variable v = scopes.get(i).get(name);
			if (v != null)
				return v;
		}
		return null;
	}

	// ---------------------------------------------------------------- component

	private void section() {
		final Token t = peek();
		if (t.kind != KmlLexer.IDENT)
			throw syntax("unexpected " + t);
		pos++;
		switch (t.text) {
		case "DESCRIPTION":
			Token s = peek();
			if (s.kind != KmlLexer.STRING)
				throw syntax("expected a string but found " + s);
			pos++;
			// The token text includes its delimiters; only the first and last characters are
			// removed, and Math.max keeps a one-character token valid.
			comp.setComment(s.text.substring(1, Math.max(1, s.text.length() - 1)));
			break;
		case "INTERFACE":
			comp.setInterface(iface(t, "provides", "requires", "config", "autorun"));
			break;
		case "USES":
			expect("{");
			// "USES { A, B }" or "USES { }"; an unknown library is logged and the rest of the list
			// is still read.
			if (!is("}"))
				do {
					Token n = ident();
					CostoLibrary lib = cf.getLibrary(n.text);
					if (lib == null)
						error(TYPE, "unknown library " + n.text, n);
					else {
						use(lib);
						comp.getLibraries().add(lib);
					}
				} while (accept(","));
			expect("}");
			break;
		case "TYPES":
			list(new Item() {
				public void read() {
					typeDecl(comp.getTypes());
				}
			});
			break;
		case "CONSTANTS":
			list(new Item() {
				public void read() {
					constDecl(comp.getConstants(), comp);
				}
			});
			break;
		case "VARIABLES":
		case "INPUT":
			list(new Item() {
				public void read() {
					varDecl(comp.getVariables(), comp);
				}
			});
			break;
		case "OUTPUT":
			list(new Item() {
				public void read() {
					varDecl(comp.getConstants(), comp);
				}
			});
			break;
		case "INVARIANT":
			// Unnamed predicates are numbered by the section's count: inv1, inv2, and so on.
			predicates("inv", comp.getInvariant());
			break;
		case "PROPERTIES":
			predicates("prop", comp.getProperties());
			break;
		case "ORACLE":
			predicates("oracle", comp.getProperties());
			break;
		case "INITIALIZATION":
			assignments(comp.getInitialization());
			break;
		case "SERVICES":
			// Services follow one another until a token is neither provided nor required, which
			// must then be END_SERVICES.
			while (is("provided") || is("required"))
				service();
			expect("END_SERVICES");
			break;
		case "COMPOSITION":
			composition(t);
			break;
		default:
			// Stepping back puts the error on the unknown token and leaves pos at its start, so
			// readComponent skips exactly that token.
			pos--;
			throw syntax("unexpected " + t);
		}
	}

	private ComponentInterface iface(Token kw, String... keys) {
		ComponentInterface ci = at(new ComponentInterface(), kw);
		List<String> k = Arrays.asList(keys);
		// Groups have the form "key : { a, b }" with an optional ';'; reading stops at the first
		// token that is not one of keys followed by ':'.
		while (k.contains(peek().text) && peek(1).text.equals(":")) {
			String key = next().text;
			expect(":");
			expect("{");
			ArrayList<String> l = new ArrayList<String>();
			if (!is("}"))
				do {
					Token n = ident();
					l.add(n.text);
					ifaceNames.add(n);
				} while (accept(","));
			expect("}");
			accept(";");
			switch (key) {
			case "provides":
				ci.setProvided(l);
				break;
			case "requires":
				ci.setRequired(l);
				break;
			case "config":
				ci.setConfig(l);
				break;
			case "autorun":
				ci.setAutorun(l);
				break;
			case "subprovides":
				ci.setSubprovided(l);
				break;
			case "calrequires":
				ci.setCalrequired(l);
				break;
			case "extrequires":
				ci.setExtrequired(l);
				break;
			// The loop only accepts the passed keys, and the service-level list ends with
			// intrequires, so that key is the only one reaching here.
			default:
				ci.setIntrequired(l);
			}
		}
		return ci;
	}

	private CostoType typeRef() {
		// SETOF nests: "SETOF SETOF Integer" is a set of sets.
		if (accept("SETOF"))
			return new CostoSet(typeRef());
		Token t = ident();
		CostoType ct = types.get(t.text);
		if (ct == null)
			ct = assemblyType(t.text);
		// An unknown type is logged and replaced by a bare CostoType of that name so the
		// declaration still completes.
		if (ct == null) {
			error(TYPE, "unknown type " + t.text, t);
			ct = new CostoType(t.text);
		}
		return ct;
	}

	/** a type declared by a component type of this file's assembly: a composite names its components' types */
	private CostoType assemblyType(String name) {
		// Scans the whole token list, even sections not read yet, for "Components" followed by
		// "name : Type ;" groups, four tokens per step: "Components a : Buf; b : Ctrl;" looks at
		// Buf, then Ctrl, and stops where the token after a name is not ':'. The first component
		// type that declares the name supplies it, and it is added to the tables so later
		// references find it directly.
		for (int i = 0; i < toks.size(); i++)
			if (toks.get(i).text.equals("Components"))
				for (int j = i + 1; j + 2 < toks.size() && toks.get(j + 1).text.equals(":"); j += 4) {
					Component c = cf.loadComponentType(toks.get(j + 2).text);
					if (c != null && c.getTypes().get(name) != null) {
						addType(c.getTypes().get(name));
						return c.getTypes().get(name);
					}
				}
		return null;
	}

	private void typeDecl(Map<String, CostoType> target) {
		String name = ident().text;
		expect("::");
		CostoType t;
		// Forms: ENUM { a, b }, STRUCT { f : T; g : U } with an optional ';' before '}', RANGE lo
		// .. hi, ARRAY [ n ] of T, SETOF T; anything else renames another type.
		if (accept("ENUM")) {
			expect("{");
			ArrayList<String> lits = new ArrayList<String>();
			do
				lits.add(ident().text);
			while (accept(","));
			expect("}");
			t = new CostoEnum(name, lits);
		} else if (accept("STRUCT")) {
			expect("{");
			LinkedHashMap<String, CostoType> fields = new LinkedHashMap<String, CostoType>();
			do {
				Token f = ident();
				expect(":");
				fields.put(f.text, typeRef());
			} while (accept(";") && !is("}"));
			expect("}");
			t = new StructuredType(name, fields);
		} else if (accept("RANGE")) {
			int min = intLit();
			expect("..");
			t = new CostoRange(name, min, intLit());
		} else if (accept("ARRAY")) {
			expect("[");
			int max = intLit();
			expect("]");
			expect("of");
			t = new CostoArray(name, max, typeRef());
		} else if (accept("SETOF"))
			t = new CostoSet(name, typeRef());
		else
			t = new RenamedType(name, typeRef());
		// Registered in the parser's tables too, so later declarations and expressions in this
		// text can use it.
		addType(t);
		target.put(name, t);
	}

	private void function(CostoLibrary lib) {
		Token n = ident();
		expect("(");
		ArrayList<CostoType> params = new ArrayList<CostoType>();
		if (!is(")"))
			do
				params.add(typeRef());
			while (accept(","));
		expect(")");
		// "f(T1, T2) : R"; without ':' the function returns Void. It is callable from later lines
		// of the same file.
		CostoType ret = accept(":") ? typeRef() : CostoVoid.instance;
		KmlSignature sig = fin(new KmlSignature(n.text, params, ret), n, ret);
		sig.setDeclarSite(lib.getName());
		lib.getFunctions().add(sig);
		functions.put(n.text, sig);
	}

	private void constDecl(Map<String, Variable> target, KmlElement context) {
		Token n = ident();
		expect(":");
		Variable v = at(new Variable(n.text, typeRef()), n);
		// A constant always needs an initial value; a missing ':=' fails the whole item.
		expect(":=");
		v.setExpression(expr());
		v.setConstant(true);
		v.setDeclarationContext(context);
		target.put(n.text, v);
	}

	private boolean acceptObs() {
		// obs is a modifier only when a name or '@' follows; in "obs : Integer" it is the declared
		// name itself.
		if (is("obs") && (peek(1).kind == KmlLexer.IDENT || peek(1).text.equals("@"))) {
			pos++;
			return true;
		}
		return false;
	}

	private void varDecl(Map<String, Variable> target, KmlElement context) {
		boolean obs = acceptObs();
		Token n = ident();
		expect(":");
		CostoType t = typeRef();
		Variable v;
		if (accept("From")) {
			final Token cvt = ident();
			expect(".");
			final Token ot = ident();
			// "v : T From cv.x": the origin is checked in a deferred step, because the COMPOSITION
			// that declares cv may come after this section.
			final PromotedVariable pv = new PromotedVariable(n.text, t, cvt.text, at(new Variable(ot.text, t), ot));
			deferred.add(new Runnable() {
				public void run() {
					Component ct = compVarType(cvt);
					if (ct == null)
						return;
					Variable o = ct.getVariables().get(ot.text);
					if (o == null)
						error(COMPOSITION, "unknown variable " + ot.text + " of " + cvt.text, ot);
					else
						pv.setOrigin(o);
				}
			});
			v = pv;
		} else if (accept("Def")) {
			// Def: the expression is parsed once only to move past it, with type errors muted; the
			// deferred step parses the same tokens again after all sections are read.
			final int start = pos;
			deferring = true;
			try {
				expr();
			} finally {
				deferring = false;
			}
			final CalculatedVariable calc = new CalculatedVariable(n.text, t, null);
			// The list is copied but its maps are shared, so names added later to those scopes are
			// visible in the second pass.
			final ArrayList<Map<String, Variable>> visible = new ArrayList<Map<String, Variable>>(scopes);
			deferred.add(new Runnable() {
				public void run() {
					// The second pass borrows the parser: it saves pos and the scope stack, parses
					// from the saved start with the declaration's scopes, then restores both.
					int back = pos;
					ArrayList<Map<String, Variable>> now = new ArrayList<Map<String, Variable>>(scopes);
					pos = start;
					scopes.clear();
					scopes.addAll(visible);
					calc.setExpression(expr());
					scopes.clear();
					scopes.addAll(now);
					pos = back;
				}
			});
			v = calc;
		} else {
			v = new Variable(n.text, t);
			if (accept(":="))
				v.setExpression(expr());
		}
		at(v, n);
		v.setObservable(obs);
		v.setDeclarationContext(context);
		target.put(n.text, v);
	}

	/** the type of the component variable named by t, COMPOSITION ERROR when unknown */
	private Component compVarType(Token t) {
		// Null and a COMPOSITION ERROR when there is no composition or no component variable of
		// that name; a known variable whose type failed to load gives null without a second
		// message.
		ComponentVariable cv = comp.getComposition() == null || comp.getComposition().getAssembly() == null ? null
				: comp.getComposition().getAssembly().getComponentVariable(t.text);
		if (cv == null)
			error(COMPOSITION, "unknown component variable " + t.text, t);
		return cv == null ? null : cv.getComponentType();
	}

	private void predicates(final String prefix, final Map<String, KmlPredicate> target) {
		list(new Item() {
			public void read() {
				// A predicate named with "@name :" keeps its name, but still counts towards the
				// numbering of later unnamed ones.
				KmlPredicate p = predicate(prefix + (target.size() + 1));
				target.put(p.getName(), p);
			}
		});
	}

	private KmlPredicate predicate(String name) {
		Token st = peek();
		boolean obs = acceptObs();
		if (accept("@")) {
			name = ident().text;
			expect(":");
		}
		Token qs = peek();
		HashMap<String, Variable> universals = null, existentials = null;
		HashMap<String, Variable> scope = new HashMap<String, Variable>();
		scopes.add(scope);
		try {
			while (is("forall") || is("exists")) {
				HashMap<String, Variable> m;
				if (next().text.equals("forall"))
					m = universals = universals == null ? new LinkedHashMap<String, Variable>() : universals;
				else
					m = existentials = existentials == null ? new LinkedHashMap<String, Variable>() : existentials;
				do {
					Token n = ident();
					expect(":");
					Variable v = at(new Variable(n.text, typeRef()), n);
					m.put(n.text, v);
					scope.put(n.text, v);
				} while (accept(","));
				expect("|");
			}
			// The raw text starts after the name, at the first quantifier, while the position is
			// reset to the very start, obs included.
			KmlPredicate p = fin(new KmlPredicate(name, expr()), qs, CostoBoolean.instance);
			at(p, st);
			p.setObservable(obs);
			p.setUniversals(universals);
			p.setExistentials(existentials);
			return p;
		} finally {
			// Popped in finally, so a syntax error inside never leaves the quantifier scope on the
			// stack.
			scopes.remove(scopes.size() - 1);
		}
	}

	private void assignments(final Map<String, KmlAssignmentExpression> target) {
		list(new Item() {
			public void read() {
				Token st = peek();
				KmlExpression l = postfix();
				expect(":=");
				KmlAssignmentExpression a = fin(new KmlAssignmentExpression(l, expr()), st, l.getType());
				String key = l.getRawValue();
				// Keyed by the left side's source text; a repeat gets a suffix from the count: a
				// second "x := 1" when the map holds 3 entries is keyed "x#4".
				target.put(target.containsKey(key) ? key + "#" + (target.size() + 1) : key, a);
			}
		});
	}

	// ---------------------------------------------------------------- services

	private void service() {
		Token kw = next();
		Service s = null;
		HashMap<String, Variable> scope = new HashMap<String, Variable>();
		// Holds the parameters and Result; the constants and variables scopes pushed later sit
		// above it.
		scopes.add(scope);
		try {
			Token n = ident();
			s = at(new Service(n.text, kw.text.equals("provided")), kw);
			s.setInterface(at(new ComponentInterface(), kw));
			expect("(");
			ArrayList<CostoType> ptypes = new ArrayList<CostoType>();
			if (!is(")"))
				do {
					Token p = ident();
					expect(":");
					Variable v = at(new Variable(p.text, typeRef()), p);
					v.setDeclarationContext(s);
					s.getParameters().add(v);
					ptypes.add(v.getCtype());
					scope.put(p.text, v);
				} while (accept(","));
			expect(")");
			// Result is bound after the return type is set, so it is in scope in Pre, Post and
			// Behavior.
			s.setReturnCostoType(accept(":") ? typeRef() : CostoVoid.instance);
			scope.put("Result", s.getResultVar());
			KmlSignature sig = fin(new KmlSignature(n.text, ptypes, s.getReturnCostoType()), n, s.getReturnCostoType());
			sig.setDeclarSite(comp.getName());
			s.setKmlSignature(sig);
			comp.addService(s);
			if (accept("From"))
				promoted(s);
			scopes.add(s.getConstants());
			scopes.add(s.getVariables());
			serviceSections(s);
			s.setLastLine(expect("End").line);
		} catch (SyntaxException e) {
			// Skips to the service's End or to the next service; an End found is consumed and
			// taken as the service's last line.
			skipTo("End", "provided", "required", "END_SERVICES");
			if (is("End") && s != null)
				s.setLastLine(peek().line);
			accept("End");
		} finally {
			// Pops every scope pushed after this service's own one, even when the error came
			// before they were pushed, then pops its own.
			while (scopes.get(scopes.size() - 1) != scope)
				scopes.remove(scopes.size() - 1);
			scopes.remove(scopes.size() - 1);
		}
	}

	private void promoted(Service s) {
		final Token cvt = ident();
		expect(".");
		final Token svt = ident();
		s.setPromoted(true);
		s.setOrigCompName(cvt.text);
		s.setOrigServName(svt.text);
		// Checked after all sections, once the composition naming cvt is known.
		deferred.add(new Runnable() {
			public void run() {
				Component ct = compVarType(cvt);
				if (ct != null && ct.getService(svt.text) == null)
					error(COMPOSITION, "unknown service " + svt.text + " of " + cvt.text, svt);
			}
		});
	}

	private void serviceSections(final Service s) {
		// Reads sub-sections until End, the next service, a section keyword or EOF; an unknown
		// word is logged and skipped through its ';'.
		while (!is("End") && !is("provided") && !is("required") && peek().kind != KmlLexer.EOF && !TOP.contains(peek().text)) {
			Token t = next();
			switch (t.text) {
			case "Interface":
				s.setInterface(iface(t, "subprovides", "calrequires", "extrequires", "intrequires"));
				break;
			case "Pre":
				predicates("pre", s.getPreMap());
				break;
			case "Post":
				predicates("post", s.getPostMap());
				break;
			case "Virtual":
				predicates("virtual", s.getInvMap());
				break;
			case "Constants":
				list(new Item() {
					public void read() {
						constDecl(s.getConstants(), s);
					}
				});
				break;
			case "Variables":
				list(new Item() {
					public void read() {
						varDecl(s.getVariables(), s);
					}
				});
				break;
			case "Initialization":
				assignments(s.getInitializations());
				break;
			case "Behavior":
			case "Behaviour":
				behavior(s, t);
				break;
			default:
				error(SYNTAX, "unexpected " + t, t);
				recover();
			}
		}
	}

	/**
	 * "Init s0 Final s1, s2 Terminal s3 { transition, transition }"; a broken transition is
	 * skipped up to ',' or '}' and the rest are still read.
	 */
	private void behavior(Service s, Token kw) {
		LTS lts = at(new LTS(), kw);
		lts.setOwner(s);
		s.setBehavior(lts);
		try {
			expect("Init");
			lts.setInitialState(lts.addState(ident().text));
			if (accept("Final"))
				do
					lts.getFinalStates().add(lts.addState(ident().text));
				while (accept(","));
			if (accept("Terminal"))
				do
					lts.getTerminalStates().add(lts.addState(ident().text));
				while (accept(","));
			expect("{");
			while (!is("}") && !atEnd()) {
				try {
					transition(lts);
				} catch (SyntaxException e) {
					skipTo(",", "}");
				}
				// Transitions are separated by ','; without one the list ends and '}' is expected.
				if (!accept(","))
					break;
			}
			lts.setLastLine(expect("}").line);
		} catch (SyntaxException e) {
			skipTo("}");
			accept("}");
		}
	}

	/**
	 * "from -- [guard] statement; statement --> to"; guard and statements are optional.
	 */
	private void transition(LTS lts) {
		Token from = ident();
		expect("--");
		Token st = peek();
		int startPos = pos;
		Label label;
		try {
			KmlCondition guard = null;
			if (accept("[")) {
				Token g = peek();
				guard = fin(new KmlCondition(expr()), g, CostoBoolean.instance);
				expect("]");
			}
			ArrayList<KmlExpression> statements = new ArrayList<KmlExpression>();
			Token statementsStart = peek();
			if (!is("-->"))
				do
					statements.add(statement());
				while (accept(";") && !is("-->"));
			// No statement gives a no-op, one is kept as it is, several become one composite
			// expression.
			KmlExpression e = statements.isEmpty() ? new KmlNopExpression()
					: statements.size() == 1 ? statements.get(0) : fin(new KmlCompositeExpression(statements), statementsStart, CostoVoid.instance);
			// The label text is the source between "--" and "-->", empty when nothing stood there.
			label = new Label(guard, e, pos > startPos ? src.substring(st.start, last().end) : "");
		} catch (SyntaxException e) {
			// A broken label leaves an empty one so the transition is still recorded when "--> to"
			// follows.
			skipTo("-->", "}", ",");
			label = new Label(null, new KmlNopExpression(), "");
		}
		at(label, st);
		expect("-->");
		Token tgt = ident();
		lts.addTransition(at(new Transition(lts.addState(from.text), label, lts.addState(tgt.text)), from));
	}

	/**
	 * "ch !! s(args)", "ch ?? s", "ch ! s" and "ch ? s": a name followed by one of these four
	 * symbols.
	 */
	private boolean isCommunication() {
		Token op = peek(1);
		return peek().kind == KmlLexer.IDENT && op.kind == KmlLexer.SYM
				&& (op.text.equals("!!") || op.text.equals("??") || op.text.equals("!") || op.text.equals("?"));
	}

	/**
	 * Forms: a "{ ... }" block, if ... then ... [else ...], "<< name >>", a communication, an
	 * assignment whose right side may be a communication, or a bare postfix expression.
	 */
	private KmlExpression statement() {
		Token st = peek();
		if (accept("{")) {
			ArrayList<KmlExpression> l = new ArrayList<KmlExpression>();
			do
				l.add(statement());
			while (accept(";") && !is("}"));
			expect("}");
			return fin(new KmlCompositeExpression(l), st, CostoVoid.instance);
		}
		if (accept("if")) {
			KmlExpression c = expr();
			expect("then");
			KmlExpression th = statement();
			KmlExpression el = accept("else") ? statement() : null;
			return fin(new KmlIfExpression(c, th, el), st, CostoVoid.instance);
		}
		if (accept("<<")) {
			Token n = ident();
			expect(">>");
			return fin(new KmlMandatoryCall(n.text), st, CostoVoid.instance);
		}
		if (isCommunication())
			return communication();
		KmlExpression l = postfix();
		if (!accept(":="))
			return l;
		KmlExpression r = isCommunication() ? communication() : expr();
		return fin(new KmlAssignmentExpression(l, r), st, l.getType());
	}

	private KmlExpression communication() {
		Token ch = next();
		Token op = next();
		final Token n = ident();
		ArrayList<KmlExpression> args = is("(") ? args() : new ArrayList<KmlExpression>();
		final KmlCommunication c = fin(new KmlCommunication(ch.text, op.text, n.text, args), ch, CostoVoid.instance);
		// The communication's type becomes the return type of the component's service with that
		// name, looked up once all services are read.
		deferred.add(new Runnable() {
			public void run() {
				Service s = comp.getService(n.text);
				if (s != null)
					c.setType(s.getReturnCostoType());
			}
		});
		return c;
	}

	// ---------------------------------------------------------------- composition

	private void composition(Token kw) {
		// "COMPOSITION Assembly [Components ...] [Links ...] [Configuration ...] End
		// END_COMPOSITION", each part a ';'-separated list.
		Composition c = at(new Composition(), kw);
		comp.setComposition(c);
		final Assembly a = new Assembly();
		a.setOwner(comp);
		c.setAssembly(a);
		at(a, expect("Assembly"));
		if (accept("Components"))
			list(new Item() {
				public void read() {
					Token n = ident();
					expect(":");
					Token t = ident();
					ComponentVariable cv = new ComponentVariable(n.text, t.text, n.line, n.col);
					// Loaded through the factory, which keeps its cache while a read is in
					// progress, so types already read are reused.
					Component type = cf.loadComponentType(t.text);
					if (type == null)
						error(COMPOSITION, "unknown component type " + t.text, t);
					cv.setComponentType(type);
					a.getNamedComponentsWithoutSelf().add(cv);
				}
			});
		if (accept("Links"))
			list(new Item() {
				public void read() {
					link(a);
				}
			});
		if (accept("Configuration"))
			list(new Item() {
				public void read() {
					Token cvt = ident();
					expect(".");
					Token svt = ident();
					ArrayList<KmlExpression> args = args();
					serviceOf(a, cvt, svt);
					a.getCompInits().add(fin(new KmlCompInitExpression(cvt.text, svt.text, args), cvt, CostoVoid.instance));
				}
			});
		a.setLastLine(expect("End").line);
		c.setLastLine(expect("END_COMPOSITION").line);
	}

	/** the service svt of the component variable cvt, COMPOSITION ERROR when unknown */
	private Service serviceOf(Assembly a, Token cvt, Token svt) {
		ComponentVariable cv = a.getComponentVariable(cvt.text);
		if (cv == null) {
			error(COMPOSITION, "unknown component variable " + cvt.text, cvt);
			return null;
		}
		// A type that failed to load is already reported, so no message is added here.
		if (cv.getComponentType() == null)
			return null;
		Service s = cv.getComponentType().getService(svt.text);
		if (s == null)
			error(COMPOSITION, "unknown service " + svt.text + " of " + cvt.text, svt);
		return s;
	}

	private ServiceIdentifier end(Assembly a) {
		Token cvt = ident();
		expect(".");
		Token svt = ident();
		Service s = serviceOf(a, cvt, svt);
		ComponentVariable cv = a.getComponentVariable(cvt.text);
		// An unknown component variable still yields an identifier carrying the names and
		// position, so the link can be built.
		ServiceIdentifier si = cv == null ? new ServiceIdentifier(cvt.text, null, cvt.line, cvt.col) : at(new ServiceIdentifier(cv, s), cvt);
		si.setServiceName(svt.text);
		return si;
	}

	private void link(Assembly a) {
		Token st = expect("@");
		Token n = ident();
		expect(":");
		Token k1 = ident();
		expect("-");
		Token k2 = ident();
		// Only "p-r" or "r-p" is allowed; providedFirst records which end is the provided one.
		boolean providedFirst = k1.text.equals("p") && k2.text.equals("r");
		if (!providedFirst && !(k1.text.equals("r") && k2.text.equals("p"))) {
			// Stepping back puts the error on the second kind token.
			pos--;
			throw syntax("expected p-r or r-p");
		}
		ServiceIdentifier first = end(a);
		expect(",");
		ServiceIdentifier second = end(a);
		Link l = at(new Link(n.text, first, second, providedFirst), st);
		a.getLinks().put(n.text, l);
		// Checked only when both ends resolved; signatures are compared without their names.
		if (first.getServ() != null && second.getServ() != null
				&& !first.getServ().getKmlSignature().equalsIgnoreName(second.getServ().getKmlSignature()))
			error(LINK, "the signatures of " + first + " (" + first.getServ().getSignature() + ") and " + second + " ("
					+ second.getServ().getSignature() + ") differ", st);
	}

	// ---------------------------------------------------------------- expressions

	KmlExpression expr() {
		Token st = peek();
		KmlExpression l = or();
		while (accept("implies"))
			l = fin(new KmlBinOP("implies", l, or()), st, CostoBoolean.instance);
		return l;
	}

	private KmlExpression or() {
		Token st = peek();
		KmlExpression l = and();
		while (accept("or"))
			l = fin(new KmlBinOP("or", l, and()), st, CostoBoolean.instance);
		return l;
	}

	private KmlExpression and() {
		Token st = peek();
		KmlExpression l = not();
		while (accept("and"))
			l = fin(new KmlBinOP("and", l, not()), st, CostoBoolean.instance);
		return l;
	}

	private KmlExpression not() {
		Token st = peek();
		if (accept("not"))
			return fin(new KmlUnaryOp("not", not()), st, CostoBoolean.instance);
		return comparison();
	}

	private KmlExpression comparison() {
		Token st = peek();
		KmlExpression l = additive();
		// Comparisons chain left to right: "a < b < c" is (a < b) < c. A string token never counts
		// as an operator here.
		while (peek().kind != KmlLexer.STRING && COMPARISONS.contains(peek().text)) {
			String op = next().text;
			l = fin(new KmlBinOP(op, l, additive()), st, CostoBoolean.instance);
		}
		return l;
	}

	private KmlExpression additive() {
		Token st = peek();
		KmlExpression l = multiplicative();
		while (is("+") || is("-")) {
			String op = next().text;
			// Typed Integer whatever the operand types.
			l = fin(new KmlBinOP(op, l, multiplicative()), st, CostoInteger.instance);
		}
		return l;
	}

	private KmlExpression multiplicative() {
		Token st = peek();
		KmlExpression l = unary();
		while (is("*") || is("/") || is("mod")) {
			String op = next().text;
			l = fin(new KmlBinOP(op, l, unary()), st, CostoInteger.instance);
		}
		return l;
	}

	private KmlExpression unary() {
		Token st = peek();
		if (accept("-"))
			return fin(new KmlUnaryOp("-", unary()), st, CostoInteger.instance);
		return postfix();
	}

	private KmlExpression postfix() {
		Token st = peek();
		KmlExpression e = primary();
		// '.' counts as navigation only when a name follows.
		while (is("[") || is(".") && peek(1).kind == KmlLexer.IDENT) {
			CostoType t = base(e.getType());
			if (accept("[")) {
				KmlExpression i = expr();
				expect("]");
				// Indexing a non-array leaves the result untyped.
				e = fin(new KmlArrayExpression(e, i), st, t instanceof CostoArray ? ((CostoArray) t).getReftype() : null);
			} else {
				pos++;
				Token f = next();
				e = fin(new NavigateExpression(e, f.text), st, t == null ? null : field(t, f));
			}
		}
		return e;
	}

	/** the type of the field f of a t; TYPE ERROR when t has none */
	private CostoType field(CostoType t, Token f) {
		// Renames and ranges are stripped first, so a renamed STRUCT still exposes its fields.
		CostoType b = base(t);
		CostoType ft = b instanceof StructuredType ? ((StructuredType) b).getFields().get(f.text) : null;
		if (ft == null)
			error(TYPE, "unknown field " + f.text, f);
		return ft;
	}

	private KmlExpression primary() {
		Token t = peek();
		switch (t.kind) {
		case KmlLexer.INT:
			pos++;
			return fin(new KmlConstant(t.text), t, CostoInteger.instance);
		case KmlLexer.STRING:
			pos++;
			return fin(new KmlConstant(t.text), t, CostoString.instance);
		case KmlLexer.CHAR:
			pos++;
			return fin(new KmlConstant(t.text), t, CostoChar.instance);
		case KmlLexer.IDENT:
			// A keyword is not an expression; it falls through to the error below.
			if (isKeyword(t))
				break;
			pos++;
			if (t.text.equals("true") || t.text.equals("false"))
				return fin(new KmlConstant(t.text), t, CostoBoolean.instance);
			if (t.text.equals("emptySet"))
				return fin(new KmlLitteralValue(t.text), t, new CostoSet(AnyType.instance));
			// A name directly followed by '(' is a call; otherwise a variable, constant or enum
			// literal.
			if (is("("))
				return call(t);
			return name(t);
		default:
			// Only a parenthesis can start an expression that is not a name or literal; the result
			// keeps the inner type.
			if (accept("(")) {
				KmlExpression e = expr();
				expect(")");
				return fin(new KmlParOp(e), t, e.getType());
			}
		}
		throw syntax("expected an expression but found " + t);
	}

	/** ( expr, ... ) */
	private ArrayList<KmlExpression> args() {
		expect("(");
		ArrayList<KmlExpression> args = new ArrayList<KmlExpression>();
		if (!is(")"))
			do
				args.add(expr());
			while (accept(","));
		expect(")");
		return args;
	}

	private KmlExpression call(Token n) {
		ArrayList<KmlExpression> args = args();
		// Unchanged(...) is always Boolean and never checked against the function table.
		if (n.text.equals("Unchanged"))
			return fin(new KmlUnchangedExpression(args), n, CostoBoolean.instance);
		KmlSignature sig = functions.get(n.text);
		CostoType type = null;
		// Unknown functions and wrong argument counts leave the call untyped; mismatched arguments
		// are reported at the argument but keep the return type.
		if (sig == null)
			error(TYPE, "unknown function " + n.text, n);
		else if (sig.getParameters().size() != args.size())
			error(TYPE, "function " + n.text + " takes " + sig.getParameters().size() + " argument(s), not " + args.size(), n);
		else {
			type = sig.getReturnType();
			for (int i = 0; i < args.size(); i++)
				if (!compatible(sig.getParameters().get(i), args.get(i).getType()))
					error(TYPE, "argument " + (i + 1) + " of " + n.text + " is a " + args.get(i).getType() + ", not a "
							+ sig.getParameters().get(i), args.get(i).getLine(), args.get(i).getColumn());
			// Old(x) has the type of its argument rather than the declared return type.
			if (n.text.equals("Old") && args.size() == 1)
				type = args.get(0).getType();
		}
		return fin(new KmlFunctionCall(n.text, args), n, type);
	}

	private KmlExpression name(Token n) {
		// Scopes first, then enum literals, then, before a '.', a component variable of this
		// component's assembly.
		Variable v = lookup(n.text);
		if (v == null)
			v = literals.get(n.text);
		ComponentVariable cv = null;
		if (v == null && is(".") && comp != null && comp.getComposition() != null)
			cv = comp.getComposition().getAssembly().getComponentVariable(n.text);
		if (v == null && cv == null)
			error(TYPE, "unknown name " + n.text, n);
		StringBuilder name = new StringBuilder(n.text);
		CostoType t = v == null ? null : v.getCtype();
		while (is(".") && peek(1).kind == KmlLexer.IDENT) {
			pos++;
			Token f = next();
			name.append('.').append(f.text);
			// In "cv.x.f" the first step looks x up among cv's type's variables, then its
			// constants; later steps read struct fields of the type found.
			if (cv != null) {
				Component ct = cv.getComponentType();
				cv = null;
				if (ct == null)
					continue;
				v = ct.getVariables().containsKey(f.text) ? ct.getVariables().get(f.text) : ct.getConstants().get(f.text);
				if (v == null)
					error(TYPE, "unknown variable " + f.text + " of " + n.text, f);
				t = v == null ? null : v.getCtype();
			} else if (t != null)
				t = field(t, f);
		}
		KmlIdentifier id = new KmlIdentifier(name.toString());
		id.setVar(v);
		return fin(id, n, t);
	}

	/**
	 * Follows renames to the source type and treats ranges as Integer: with T :: RANGE 0 .. 9 and
	 * U :: T, base(U) is Integer.
	 */
	static CostoType base(CostoType t) {
		while (t instanceof RenamedType)
			t = ((RenamedType) t).getSourcetype();
		return t instanceof CostoRange ? CostoInteger.instance : t;
	}

	/**
	 * An unknown (null) or Any type matches anything, so emptySet, a set of Any, fits every set
	 * type; sets are compared by element type, all else by equality.
	 */
	static boolean compatible(CostoType p, CostoType a) {
		p = base(p);
		a = base(a);
		if (p == null || a == null || p instanceof AnyType || a instanceof AnyType)
			return true;
		if (p instanceof CostoSet && a instanceof CostoSet)
			return compatible(((CostoSet) p).getReftype(), ((CostoSet) a).getReftype());
		return p.equals(a);
	}
}
