package org.telvivik.generators.parser;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class StringParser extends Parser<String> {
    /**
     * The function maps a parser state to a result whose value is a String.
     */
    public StringParser(@NotNull Function<ParserState<?>, ParserResult<String, ?>> parserStateMapFn) {
        super(parserStateMapFn);
    }

    protected StringParser() {
    }
}
