package org.telvivik.generators.parser;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Parser meant to produce a list (a PVector) of any element type; the element type is not tracked,
 * so callers must cast elements themselves.
 */
public class ArrayParser extends Parser {
    public ArrayParser(@NotNull Function<ParserState, ParserState> parserStateMapFn) {
        super(parserStateMapFn);
    }

    protected ArrayParser() {
    }
}
