package org.telvivik.generators.parser;

import java.util.ArrayList;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Parser fixed to produce an ArrayList of any element type; the element type is not tracked, so
 * callers must cast elements themselves.
 */
public class ArrayParser extends Parser<ArrayList<?>> {
    public ArrayParser(@NotNull Function<ParserState<?>, ParserResult<ArrayList<?>, ?>> parserStateMapFn) {
        super(parserStateMapFn);
    }

    protected ArrayParser() {
    }
}
