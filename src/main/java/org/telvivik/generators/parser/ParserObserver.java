package org.telvivik.generators.parser;

/**
 * ParserObserver is a simple interface to observe the parser state
 * when passing through a parser.
 */
@FunctionalInterface
public interface ParserObserver {
    /**
     * Called after the parser has run, with the state it received and the state it returned.
     */
    void observe(Parser parser, ParserState beforeState, ParserState afterState);
}
