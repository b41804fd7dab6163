/*
 * Tests the debugging and observing hooks of parsers. A debugger prints each parser's name with
 * its states before and after running, and a self-referencing grammar must still yield a finite
 * detailed name. A blocking debugger reads a line from standard input, and a ParserAnalyser fed by
 * observers records the parsers that ran as a tree.
 */
package org.telvivik.generators.parser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static org.telvivik.generators.parser.Parsers.*;
import static org.telvivik.generators.parser.ParsersTest.captureOut;

class ParserWatchTest {

    @Test
    void debuggerPrintsEachParserWithItsStates() {
        // With false the debugger only prints: the detailed name, then the previous and next
        // state, between two rules of twenty dashes.
        String printed = captureOut(() -> sepBy(str(","), digits()).withAttachedDebugger(false).run("1,2"));
        assertEquals("-".repeat(20) + " sepBy [string [\",\"], digits [\"^[0-9]+\"]]\n"
                + "Previous state: ValidState[input='1,2', result=PNone[], index=0]\n"
                + "Next state: ValidState[input='1,2', result=PVector[value=[PStr[value='1'], PStr[value='2']]], index=3]\n"
                + "-".repeat(20) + "\n\n", printed);
    }

    @Test
    void detailedNameStopsInARecursiveGrammar() {
        Parser list = Parser.lateInit();
        list.setParserStateMapFn(many(oneOf(digits(), list)));
        // The nested copies of list are expanded until the innermost one is cut off as a bare many
        // [oneOf], so building the name ends.
        assertEquals("many [oneOf [digits [\"^[0-9]+\"], many [oneOf [digits [\"^[0-9]+\"], many [oneOf]]]]]",
                list.getMetadata().detailedName());
    }

    @Test
    void blockingDebuggerWaitsForALine() {
        InputStream in = System.in;
        // Standard input holds one newline for the blocking debugger to read, and the finally
        // block puts System.in back for later tests.
        ByteArrayInputStream enter = new ByteArrayInputStream("\n".getBytes());
        System.setIn(enter);
        try {
            String printed = captureOut(() -> str("a").withAttachedDebugger(true).run("a"));
            assertTrue(printed.contains("Press <ENTER> to continue..."));
            // No bytes left shows the debugger actually consumed the line rather than only
            // prompting.
            assertEquals(0, enter.available());
        } finally {
            System.setIn(in);
        }
    }

    @Test
    void analyserBuildsTheTreeOfParsersThatRan() {
        ParserAnalyser analyser = new ParserAnalyser();
        Parser letter = str("a").withObserver(analyser::registerNode);
        Parser number = digits().withObserver(analyser::registerNode);
        sequenceOf(letter, number).withObserver(analyser::registerNode).run("a1");

        // The sequence is the root with the two inner parsers as its children, and the root itself
        // has no parent.
        assertEquals("sequenceOf\n|> string\n|> digits", analyser.getRoot().toString());
        assertTrue(analyser.getRoot().isOrphan());
    }
}
