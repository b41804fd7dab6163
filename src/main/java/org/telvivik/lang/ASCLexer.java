/*
 * Lexer whose token rules are read from a YAML grammar by ASCYamlLexerLoader into this instance
 * and then sorted.
 */
package org.telvivik.lang;

import java.io.InputStream;

import org.telvivik.generators.lexer.ASCDefaultLexer;
import org.telvivik.generators.lexer.ASCYamlLexerLoader;

public class ASCLexer extends ASCDefaultLexer {
	private final ASCYamlLexerLoader loader;

	public ASCLexer() {
		this("ascore/grammar_rules/Grammar.yaml");
	}

	public ASCLexer(String fileName) {
		loader = new ASCYamlLexerLoader(fileName);
		loader.load(this);
		// Sorting after load orders the rules the loader has just added.
		sortTokenRules();
	}

	public ASCLexer(InputStream inputStream) {
		loader = new ASCYamlLexerLoader(inputStream);
		loader.load(this);
		sortTokenRules();
	}

	public ASCYamlLexerLoader getLoader() {
		return loader;
	}
}
