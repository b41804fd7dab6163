package org.telvivik.generators.parser;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class StringParser extends Parser {
    /**
     * The function maps a parser state to a state whose result is a string (a PStr).
     */
    public StringParser(@NotNull Function<ParserState, ParserState> parserStateMapFn) {
        super(parserStateMapFn);
    }

    protected StringParser() {
    }
}
