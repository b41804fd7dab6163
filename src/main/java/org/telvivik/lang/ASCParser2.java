/*
 * Parser and runner for a small line-based language, built from the nested token enum and the
 * combinators. Each line is either a print of comma-separated expressions or a blank line. An
 * expression is a bracketed list of expressions or an integer, string or boolean literal. Parsing
 * yields Statement objects that main executes in order. Every token is wrapped so leading spaces
 * and tabs are skipped, and token and grammar nodes are registered with the shared analyser.
 */
package org.telvivik.lang;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.telvivik.ast.buildingBlocs.Expression;
import org.telvivik.ast.buildingBlocs.Statement;
import org.telvivik.generators.parser.Parser;
import org.telvivik.generators.parser.ParserAnalyser;
import org.telvivik.generators.parser.ParserMetadata;
import org.telvivik.generators.parser.ParserResult;
import org.telvivik.generators.parser.ParserResult.PStr;
import org.telvivik.generators.parser.ParserResult.PVector;
import org.telvivik.generators.parser.ParserState;
import org.telvivik.generators.parser.ParserSupplier;
import org.telvivik.lang.objects.ASCObject;

import static org.telvivik.generators.parser.Parsers.*;
import static org.telvivik.lang.ASCParser2.Parsers.*;

public class ASCParser2 {
	/**
	 * Built once per instance; parse reuses it for every input.
	 */
	private final Parser parser = makeParser();
	/**
	 * Matches zero or more spaces and tabs but never a newline, so END_STATEMENT still sees the
	 * line break; it always succeeds, even on empty text.
	 */
	private static final Parser IGNORED = re("[\\ \\t]*", "whitespace");
	private static final ParserAnalyser analyser = new ParserAnalyser();

	private Statement executeCodeBlock(final ArrayList<Statement> block) {
		return new Statement() {
			@Override
			public Object execute() {
				// Runs each statement in order and returns the last statement's result, or null
				// for an empty block.
				Object result = null;
				for (var s : block) result = s.execute();
				return result;
			}
		};
	}

	private Parser makeParser() {
		//relation binaires si string + 2 = string, sinon int + int

		final Parser datatype =
				oneOf(
						INTEGER,
						STRING,
						BOOL
				).withObserver(analyser::registerNode);

		final Function<Parser, Parser> between_brackets = between(BRACKET_OPEN, BRACKET_CLOSE);
		final Function<Parser, Parser> comma_separated = sepBy(COMMA);

		// A placeholder so that list and expression can refer to each other; its state function is
		// set once list is built.
		final Parser expression = Parser.lateInit();
		final Parser binaryExpression =
				sequenceOf(expression, PLUS, expression)
						.map((PVector result) -> (Expression<ASCObject>) () -> {
							System.out.println(result);
						ArrayList<Object> results = result.unwrapToValues();
						Object val1 = results.get(0);
						Object val2 = results.get(2);
						// Two Integer values are added, such as 1 and 2 giving 3; any other pair
						// is concatenated as text, such as "a" and 2 giving "a2".
						return ASCObject.of(
								(val1 instanceof Integer i1 && val2 instanceof Integer i2) ? i1 + i2 : "" + val1 + val2
								);
					}).withObserver(analyser::registerNode);

		final Parser list =
				between_brackets.apply(
						comma_separated.apply(expression)
				).withObserver(analyser::registerNode);
		// Completes the recursion: list items are again expressions, so brackets can nest to any
		// depth.
		expression.setParserStateMapFn(oneOf(list, datatype).withObserver(analyser::registerNode));

		Parser statement =
				oneOf(
						sequenceOf(
								PRINT,
								comma_separated.apply(expression)
						).map(
								(PVector result) -> new Statement() {
									@Override
									public Object execute() {
										System.err.println(result);
										ArrayList<Object> results = result.unwrapToValues();
										// Element 1 holds the values of the comma-separated
										// expressions; they are printed as their toString forms
										// joined by single spaces.
										var strings =
												(ArrayList<?>) results.get(1);
										System.out.println(
												strings.stream().map(Object::toString).collect(Collectors.joining(" "))
										);
										return null;
								}
				})).withObserver(analyser::registerNode);

		// A statement must end with a newline; only the statement's value is kept.
		final Parser statementLine =
				sequenceOf(statement, END_STATEMENT).map(
						(PVector result) -> result.get(0)
				);
		// A blank line parses to an EmptyExpression, which codeBlock then filters out.
		final Parser blankLine = END_STATEMENT.parser.map(result -> new Expression.EmptyExpression());
		// many1 needs at least one statement or blank line, or the whole parse fails.
		final Parser codeBlock =
				many1(oneOf(statementLine, blankLine)).map(
								(PVector result) -> result.value()
								.stream()
								.map(ParserResult::value)
								.filter(Predicate.not(Expression.EmptyExpression.class::isInstance))
								.collect(Collectors.toCollection(ArrayList::new))
								).withObserver(analyser::registerNode);
		return codeBlock;
	}

	private ParserState parse(String input) {
		return parser.run(input);
	}

	public static void main(String[] args) throws IOException {
		ParserMetadata.MAX_DEPTH = 1;
		var parser = new ASCParser2();
		// The program is read from the file named by the first argument, else this sample runs.
		var output = parser.parse(args.length > 0 ? Files.readString(Path.of(args[0])) : "print [2,[5],[3]]\n");
		// On success only values that are Statement objects are executed, in source order; a
		// failed parse prints the error state instead.
		if (output instanceof ParserState.ValidState validState) {
			var result = (PVector) validState.result();
			result.value()
					.stream()
					.map(ParserResult::value)
					.filter(Statement.class::isInstance)
					.forEach(
							statement -> {
					((Statement) statement).execute();
			}
		);
		}
		else {
			System.out.println(output);
		}
	}


	/**
	 * Token parsers as constants; being ParserSupplier, they can be passed straight to the
	 * combinators.
	 */
	enum Parsers implements ParserSupplier {
		/**
		 * The word boundaries stop PRINT from matching the start of a longer word such as
		 * "printer".
		 */
		PRINT("\\bprint\\b"), IF("\\bif\\b"), ELSE("\\belse\\b"),
		/**
		 * Integer.parseInt throws NumberFormatException when a digit run exceeds the int range.
		 */
		INTEGER(digits.map((PStr result) -> Integer.parseInt(result.value()))),
		PLUS("\\+"),
		BRACE_OPEN(str("{")), BRACE_CLOSE(str("}")),
		BRACKET_OPEN(str("[")), BRACKET_CLOSE(str("]")),
		VARIABLE("[A-Za-z]+"),
		BOOL(re("true|false").map((PStr result) -> Boolean.parseBoolean(result.value()))),
		/**
		 * "" is the empty string; otherwise the lazy quantifier ends at the first quote not
		 * preceded by a backslash.
		 */
		STRING(re("\"(|.*?[^\\\\])\"").map((PStr result) -> {
			// Strips the surrounding quotes only; backslash escapes inside are kept as written.
			String strResult = result.value();
			return strResult.substring(1, strResult.length() - 1);
		})),
		COMMA(str(",")),
		/**
		 * The dot does not match a newline by default, so ALL takes the rest of the current line.
		 */
		ALL(".*"),
		/**
		 * Only a lone "\n" ends a statement.
		 */
		END_STATEMENT(str("\n"));

		private final Parser parser;

		/**
		 * The regex is first named "regex" by re and then renamed to the constant's name by the
		 * other constructor.
		 */
		Parsers(String r) {
			this(re(r));
		}

		Parsers(Parser p) {
			// Keeps the token's original metadata arguments but names the node after the enum
			// constant.
			p =
					p.withMetadata(ParserMetadata.from(this.name(), p.getMetadata().args())
					).withObserver(analyser::registerNode);
			// Each token skips leading spaces and tabs first, and its result is the token's own
			// value with the whitespace dropped.
			parser = prefixedBy(IGNORED, p).withObserver(analyser::registerNode);
		}

		@Override
		public Parser getParser() {
			return parser;
		}
	}
}
