/*
 * Tests the combinators in Parsers: the bundled main demo, result and error mapping, where sepBy
 * and many stop, and the messages and indexes of failures. captureOut is reused by other test
 * classes to read what code prints.
 */
package org.telvivik.generators.parser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.telvivik.generators.parser.ParserResult.PStr;

import static org.junit.jupiter.api.Assertions.*;
import static org.telvivik.generators.parser.Parsers.*;

public class ParsersTest {

    /**
     * Redirects System.out to a buffer while action runs, restores it in finally even if action
     * throws, and returns the printed text.
     */
    public static String captureOut(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    void mainParsesTheNestedArray() {
        String printed = captureOut(() -> Parsers.main(new String[0]));
        assertEquals("ValidState[input='[1,[2,[3],4],5]', result=PVector[value=[PStr[value='1'], "
                + "PVector[value=[PStr[value='2'], PVector[value=[PStr[value='3']]], PStr[value='4']]], "
                + "PStr[value='5']]], index=15]", printed.strip());
    }

    @Test
    void mapChainAndMapErr() {
        var doubled = (ParserState.ValidState) digits.map((PStr r) -> Integer.parseInt(r.value()) * 2).run("21");
        assertEquals(42, (Integer) doubled.result().value());

        // chain picks the next parser from the first result: "d" selects digits and "l" letters,
        // so "dab" fails when digits meets "a".
        Parser tagged = oneOf(str("d"), str("l")).chain(r -> "d".equals(r.value()) ? digits : letters);
        assertEquals("12", ((ParserState.ValidState) tagged.run("d12")).result().value());
        assertEquals("ab", ((ParserState.ValidState) tagged.run("lab")).result().value());
        assertTrue(tagged.run("dab").isErrorState());

        var error = (ParserState.ErrorState) digits.mapErr(e -> "number expected at " + e.index()).run("x");
        assertEquals("number expected at 0", error.errorMsg());
    }

    @Test
    void sepByLeavesATrailingSeparator() {
        // sepBy stops before a separator with no element after it, so index 3 leaves the trailing
        // comma for the next parser.
        var sepByState = (ParserState.ValidState) sepBy(str(","), digits).run("1,2,");
        assertEquals(3, sepByState.index());
        assertTrue(sequenceOf(sepBy(str(","), digits), str(",")).run("1,2,").isValidState());
        assertEquals(4, sequenceOf(sepBy1(str(",")).apply(digits), str(",")).run("1,2,").index());
    }

    @Test
    void manyEndsAtAMatchThatConsumesNothing() {
        // re("a*") matches "aa" and then the empty string at index 2, and many stops there with
        // one result. The timeout fails the test instead of letting a loop hang it.
        var manyState = (ParserState.ValidState) assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> many(re("a*")).run("aab"));
        assertEquals("PVector[value=[PStr[value='aa']]]", manyState.result().toString());
        assertEquals(2, manyState.index());
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> many1(str("")).run("x")).isErrorState());
    }

    @Test
    void errorPaths() {
        var strError = (ParserState.ErrorState) sequenceOf(str("a"), str("a")).run("ab");
        assertEquals("string: Tried to match \"a\", but found \"b\".", strError.errorMsg());
        assertEquals(1, strError.index());

        var oneOfError = (ParserState.ErrorState) oneOf(digits, str("x")).run("ab");
        assertEquals("oneOf: no parser matched the input.", oneOfError.errorMsg());

        var many1Error = (ParserState.ErrorState) many1(digits).run("ab");
        assertEquals("many1: the parser provided needs to match at least one time.", many1Error.errorMsg());

        var sepBy1Error = (ParserState.ErrorState) sequenceOf(str("a"), sepBy1(str(",")).apply(digits)).run("ab");
        assertEquals("sepBy1: the parser provided needs to match at least one time (at index 1).",
                sepBy1Error.errorMsg());

        // digits() already has its mapping function, so setting another throws, unlike a parser
        // from lateInit.
        assertThrows(IllegalStateException.class, () -> digits().setParserStateMapFn(letters));
    }
}
