/*
 * Turns source text into a token list in one pass over the characters, tracking line and column,
 * and always ends the list with an EOF token. Whitespace, # line comments and block comments are
 * skipped. Errors are reported to the parser and scanning continues.
 */
package costo.graph;

import java.util.ArrayList;

/**
 * Splits KML text into tokens (identifiers, literals, symbols) with their positions.
 */
class KmlLexer {

	static final int IDENT = 0, INT = 1, STRING = 2, CHAR = 3, SYM = 4, EOF = 5;

	/**
	 * The first prefix match wins, so longer symbols come first; for example, ':=' must precede
	 * ':' or it would lex as ':' followed by '='.
	 */
	static final String[] SYMBOLS = { "-->", "::", ":=", "..", "--", "!!", "??", "<<", ">>", "<>", "<=", ">=",
			":", ";", ",", "{", "}", "(", ")", "[", "]", ".", "@", "=", "<", ">", "+", "-", "*", "/", "|", "!", "?" };

	static class Token {
		/**
		 * start and end are character offsets into the text, with end exclusive; col counts from
		 * 1.
		 */
		int kind, line, col, start, end;
		String text;

		Token(int kind, String text, int line, int col, int start, int end) {
			this.kind = kind;
			this.text = text;
			this.line = line;
			this.col = col;
			this.start = start;
			this.end = end;
		}

		public String toString() {
			return kind == EOF ? "end of file" : "'" + text + "'";
		}
	}

	static ArrayList<Token> tokenize(String s, KmlParser p) {
		ArrayList<Token> toks = new ArrayList<Token>();
		int i = 0, line = 1, lineStart = 0, n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			// The first character after a newline is in column 1.
			int col = i - lineStart + 1, st = i;
			if (c == '\n') {
				line++;
				lineStart = ++i;
			} else if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '#') {
				while (i < n && s.charAt(i) != '\n')
					i++;
			} else if (s.startsWith("/*", i)) {
				int e = s.indexOf("*/", i + 2);
				if (e < 0) {
					p.error(KmlParser.SYNTAX, "unterminated comment", line, col);
					// Without a closing mark the comment runs to the end of the text: setting e to
					// n - 2 makes the loop stop at n.
					e = n - 2;
				}
				for (; i < e + 2; i++)
					if (s.charAt(i) == '\n') {
						line++;
						lineStart = i + 1;
					}
			} else if (Character.isLetter(c) || c == '_') {
				while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_'))
					i++;
				toks.add(new Token(IDENT, s.substring(st, i), line, col, st, i));
			} else if (Character.isDigit(c)) {
				while (i < n && Character.isDigit(s.charAt(i)))
					i++;
				toks.add(new Token(INT, s.substring(st, i), line, col, st, i));
			} else if (c == '"' || c == '\'') {
				i++;
				// A literal stops at its matching quote or at a newline, and the token text keeps
				// the quotes, so a two-letter string gives four characters.
				while (i < n && s.charAt(i) != c && s.charAt(i) != '\n')
					i++;
				if (i < n && s.charAt(i) == c)
					i++;
				else
					p.error(KmlParser.SYNTAX, "unterminated literal", line, col);
				toks.add(new Token(c == '"' ? STRING : CHAR, s.substring(st, i), line, col, st, i));
			} else {
				String sym = null;
				for (String y : SYMBOLS)
					if (s.startsWith(y, i)) {
						sym = y;
						break;
					}
				// An unknown character is reported and skipped without producing a token.
				if (sym == null) {
					p.error(KmlParser.SYNTAX, "unexpected character '" + c + "'", line, col);
					i++;
				} else {
					i += sym.length();
					toks.add(new Token(SYM, sym, line, col, st, i));
				}
			}
		}
		toks.add(new Token(EOF, "", line, i - lineStart + 1, n, n));
		return toks;
	}
}
