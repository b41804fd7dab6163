/*
 * Small parser-combinator toolkit in which every parser is a Parser built from a function over
 * ParserState. The primitives re and str match text at the current index. The combinators
 * (sequenceOf, oneOf, many, many1, sepBy, between and the others) feed each child the state the
 * previous one returned, and a failed state flows through unchanged. Children are passed as
 * ParserSupplier and fetched with getParser() only when parsing runs, so a lateInit placeholder
 * can be used before it is set. Each built parser carries ParserMetadata naming the combinator and
 * its arguments.
 */
package org.telvivik.generators.parser;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telvivik.generators.parser.ParserResult.PVector;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * Class containing useful functions for building parsers.
 */
public final class Parsers {

	/**
	 * The ^ anchor and lookingAt in re both tie the match to the current index, because re matches
	 * against the input from that index onward.
	 */
	private static final Pattern lettersPattern = Pattern.compile("^[A-Za-z]+");
	private static final Pattern digitsPattern  = Pattern.compile("^[0-9]+");

	/**
	 * Parser matching letters.
	 */
	public static final Parser letters = letters();
	/**
	 * Parser matching digits.
	 */
	public static final Parser digits = digits();

	// generators
	@Contract(value = " -> new", pure = true)
	public static @NotNull Parser letters() {
		return re(lettersPattern, "letters");
	}

	@Contract(value = " -> new", pure = true)
	public static @NotNull Parser digits() {
		return re(digitsPattern, "digits");
	}

	// helpers
	@Contract(value = "_ -> new", pure = true) public static Parser re(Pattern pattern) {
		return re(pattern, null);
	}
	@Contract(value = "_ -> new", pure = true) public static Parser re(String pattern) {
		return re(Pattern.compile(pattern), null);
	}
	@Contract(pure = true) public static Parser re(String pattern, String patternName) {
		return re(Pattern.compile(pattern), patternName);
	}
	// primitives

	@Contract(pure = true) public static Parser re(Pattern pattern, String patternName) {
		final String finalPatternName = Objects.requireNonNullElse(patternName, "regex");
		return (new Parser(parserState -> parserState.mapValid(validState -> {
			final String input = validState.input();
			final int    index = validState.index();
			// Because the matcher sees only the text from index onward, anchors and boundaries
			// treat index as the start of input.
			final Matcher matcher = pattern.matcher(input.substring(index));
			// The match must start at the current index
			if (matcher.lookingAt()) {
				final String stringMatched = matcher.group();
				// Example: letters on "abc12" at index 0 matches "abc", so the result is "abc" and
				// the new index is 3.
				return validState.update(ParserResult.of(stringMatched), index + stringMatched.length());
			}
			return validState.updateError(finalPatternName + ": No match for pattern \"" + pattern.pattern() + "\" found at \"" + input.substring(index) + "\".");
		}))).withMetadata(ParserMetadata.from(finalPatternName, "\"" + pattern.pattern().replace("\n", "\\n") + "\""));
	}

	public static Parser str(String s) {
		return (new Parser(parserState -> parserState.mapValid(validState -> {
			final String input = validState.input();
			final int index = validState.index();
			// startsWith with an offset avoids building a substring; an empty s always matches and
			// leaves the index unchanged.
			if (input.startsWith(s, index)) {
				return validState.update(ParserResult.of(s), index + s.length());
			}
			return	validState.updateError("string: Tried to match \"" + s + "\", but found \"" + input.substring(index) + "\".");
		}))).withMetadata(ParserMetadata.from("string", "\"" + s.replace("\n", "\\n") +"\""));
	}
	// combinators
	public static Parser sequenceOf(ParserSupplier... parsers) {
		// The results list is made inside each run, so one built parser can be run many times
		// without sharing collected results.
		return (new Parser(parserState -> {
			final ArrayList<ParserResult> results = new ArrayList<>();
			return parserState.mapValid(validState -> {
				ParserState nextParserState = validState;
				for (final ParserSupplier parser : parsers) {
					// Each child parses from the state the previous child left, so the index
					// advances through the sequence.
					nextParserState = parser.getParser().parse(nextParserState);
					if (nextParserState.isErrorState()) {
						// The first failure is returned as is and drops the results collected so
						// far.
						return nextParserState;
					}
					results.add(((ParserState.ValidState) nextParserState).result());
				}
				// On success the result is one vector holding each child's result in order:
				// str("a") then str("b") on "ab" give ["a","b"] at index 2.
				return ((ParserState.ValidState) nextParserState).updateResult(ParserResult.of(results));
			});
		})).withMetadata(ParserMetadata.from("sequenceOf", parsers));
	}
	public static Parser prefixedBy(ParserSupplier prefix, ParserSupplier parser) {
		// Keeps only the second element, so the prefix is consumed but its value is dropped.
		return (
				sequenceOf(prefix, parser)
						.map((PVector result) -> result.get(1))
						.withMetadata(ParserMetadata.from("prefixedBy", prefix, parser))
		);
	}
	public static Parser oneOf(ParserSupplier... parsers) {
		return (new Parser(parserState -> {
			// Each alternative starts from the same state, so the first valid one wins and order
			// matters: oneOf(str("a"), str("ab")) on "ab" takes "a" and leaves "b".
			if (parserState.isErrorState()) return parserState;
			for (final ParserSupplier parser : parsers) {
				final ParserState nextParserState = parser.getParser().parse(parserState);
				if (nextParserState.isValidState()) {
					return nextParserState;
				}
			}
			// The alternatives' own error messages are not kept; only this generic error is
			// reported.
			return parserState.updateError("oneOf: no parser matched the input.");
		})).withMetadata(ParserMetadata.from("oneOf", parsers));
	}
	/**
	 * With zero matches it returns an empty vector at the unchanged index, so on a valid state it
	 * never fails.
	 */
	public static Parser many(final ParserSupplier parser) {
		return (new Parser(parserState -> {
			final ArrayList<ParserResult> results = new ArrayList<>();
			return parserState.mapValid(validState -> {
				ParserState.ValidState nextParserState = validState;
				// A match that consumes no input, such as the whitespace regex matching nothing, would
				// repeat forever, so it ends the loop and is not counted.
				while (true) {
					final ParserState futureParserState = parser.getParser().parse(nextParserState);
					if (!futureParserState.isValidState() || futureParserState.index() == nextParserState.index()) break;
					nextParserState = (ParserState.ValidState) futureParserState;
					results.add(nextParserState.result());
				}
				return nextParserState.updateResult(ParserResult.of(results));
			});
		})).withMetadata(ParserMetadata.from("many", parser));
	}
	/**
	 * Stops after max_elements matches or at the first failure; zero or a negative limit gives an
	 * empty vector.
	 */
	public static Parser many(ParserSupplier parser, int max_elements) {
		return (new Parser(parserState -> {
			final ArrayList<ParserResult> results = new ArrayList<>();
			return parserState.mapValid(validState -> {
				ParserState.ValidState nextParserState = validState;
				for (int i=0; i<max_elements; i++) {
					final ParserState futureParserState = parser.getParser().parse(nextParserState);
					if (!futureParserState.isValidState()) break;
					nextParserState = (ParserState.ValidState) futureParserState;
					results.add(nextParserState.result());
				}
				return nextParserState.updateResult(ParserResult.of(results));
			});

		})).withMetadata(ParserMetadata.from("many", parser, max_elements));
	}
	/**
	 * Same loop as many, but an empty result becomes an error; since nothing matched,
	 * nextParserState is still the starting state.
	 */
	public static Parser many1(ParserSupplier parser) {
		return (new Parser(parserState -> {
			final ArrayList<ParserResult> results = new ArrayList<>();
			return parserState.mapValid(validState -> {
				ParserState.ValidState nextParserState = validState;
				while (true) {
					final ParserState futureParserState = parser.getParser().parse(nextParserState);
					if (!futureParserState.isValidState() || futureParserState.index() == nextParserState.index()) break;
					nextParserState = (ParserState.ValidState) futureParserState;
					results.add(nextParserState.result());
				}
				if (results.size() == 0) {
					return nextParserState.updateError("many1: the parser provided needs to match at least one time.");
				}
				return nextParserState.updateResult(ParserResult.of(results));
			});
		})).withMetadata(ParserMetadata.from("many1", parser));
	}
	/**
	 * Curried form: it takes the delimiters now and returns a function that wraps any content
	 * parser, as the demo and ASCParser2 use it.
	 */
	public static Function<Parser, Parser> between(ParserSupplier left, ParserSupplier right) {
		return content -> (
				sequenceOf(left, content, right)
						.withMetadata(ParserMetadata.from("between", left, content, right))
						.map((PVector objects) -> objects.get(1))
				);
	}
	/**
	 * Result is the content's value; both delimiters must match or the whole parser fails.
	 */
	public static Parser between(ParserSupplier left, ParserSupplier right, ParserSupplier content) {
		return (
				sequenceOf(left, content, right)
						.withMetadata(ParserMetadata.from("between", left, content, right))
						.map((PVector objects) -> objects.get(1))
				);
	}
	/**
	 * The same parser is used on both sides: with a quote parser around letters, "\"ab\"" gives
	 * "ab".
	 */
	public static Parser enclosedIn(ParserSupplier around, ParserSupplier content) {
		return (
				sequenceOf(around, content, around)
						.withMetadata(ParserMetadata.from("enclosedIn", around, content))
						.map((PVector objects) -> objects.get(1))
				);
	}

	/**
	 * Callers check for an error state first, because the cast here needs a valid state.
	 */
	private static ParserState.ValidState sepByInner(final ParserSupplier separatorParser, final ParserSupplier valueParser, final ParserState parserState) {
		final ArrayList<ParserResult> results = new ArrayList<>();
		// nextParserState stays after the last value; afterSeparator moves on only when a
		// separator matched.
		ParserState.ValidState nextParserState = (ParserState.ValidState) parserState;
		ParserState.ValidState afterSeparator = nextParserState;
		while (true) {
			// Alternate value and separator; stop at the first value or separator that fails
			final ParserState valueParserState = valueParser.getParser().parse(afterSeparator);
			// When a value fails, the state stays after the last value, so a trailing separator is
			// left to the next parser: "1,2," stops before the second comma.
			if (!valueParserState.isErrorState()) {
				nextParserState = (ParserState.ValidState) valueParserState;
				results.add(nextParserState.result());
				final ParserState sepParserState = separatorParser.getParser().parse(nextParserState);
				if (!sepParserState.isErrorState()) {
					afterSeparator = (ParserState.ValidState) sepParserState;
					continue;
				}
			}
			break;
		}
		// If no value matched, the result is an empty vector at the starting index. For "1,2" the
		// result is [1,2] at index 3.
		return nextParserState.updateResult(ParserResult.of(results));
	}

	/**
	 * Curried form of sepBy: the separator is fixed now and the value parser is supplied later.
	 */
	public static Function<Parser, Parser> sepBy(ParserSupplier separatorParser) {
		return valueParser ->
				(new Parser(parserState -> {
					if (parserState.isErrorState()) {
						return parserState;
					}
					return sepByInner(separatorParser, valueParser, parserState);
				})).withMetadata(ParserMetadata.from("sepBy", separatorParser, valueParser));
	}
	/**
	 * Zero values is still a success with an empty vector.
	 */
	public static Parser sepBy(ParserSupplier separatorParser, ParserSupplier valueParser) {
		return
				(new Parser(parserState -> {
					if (parserState.isErrorState()) {
						return parserState;
					}
					return sepByInner(separatorParser, valueParser, parserState);
				})).withMetadata(ParserMetadata.from("sepBy", separatorParser, valueParser));
	}

	public static Function<Parser, Parser> sepBy1(ParserSupplier separatorParser) {
		return valueParser ->
				(new Parser(parserState -> {
					if (parserState.isErrorState()) {
						return parserState;
					}
					final var resultState = sepByInner(separatorParser, valueParser, parserState);
					// Example: sepBy1(str(","))(digits) on "x" reports an error at index 0, built
					// from the incoming state.
					if (((PVector) resultState.result()).value().isEmpty()) {
						return parserState.updateError(
								"sepBy1: the parser provided needs to match at least one time"
										+ " (at index " + parserState.index() + ")."
						);
					}
					return resultState;
				})).withMetadata(ParserMetadata.from("sepBy1", separatorParser, valueParser));
	}

	/**
	 * Demo that builds a recursive array grammar and prints the result of parsing nested brackets.
	 */
	public static void main(String[] args) {
		str("bonjour");

		sequenceOf(
				str("allo"),
				sequenceOf(str(":"), str("bb")).map((PVector list) -> list.get(1)),
				str("hey")
		);

		Function<Parser, Parser> betweenParentheses = between(str("("), str(")"));
		// Matches "(" followed by any run of digit or letter groups and then ")".
		var numberInParentheses = betweenParentheses.apply(many(oneOf(digits, letters)));

		Function<Parser, Parser> commaSeparated = sepBy1(str(","));
		// The placeholder lets value refer to arrayParser before its grammar is defined.
		final Parser arrayParser = Parser.lateInit();
		// Digits are tried first; otherwise a nested bracketed array is parsed through the
		// placeholder.
		Parser value = oneOf(digits, arrayParser);
		Function<Parser, Parser> betweenBrackets = between(str("["), str("]"));

		// Initialise the declared arrayParser
		arrayParser.setParserStateMapFn(betweenBrackets.apply(commaSeparated.apply(value)).getParserStateMapFn());

		var input = "[1,2,3,4,5]";
		var input1 = "[1,[2,[3],4],5]";

		// For "[1,[2,[3],4],5]" the recursion descends three levels through value and arrayParser.
		System.out.println(arrayParser.run(input1));
	}
}
