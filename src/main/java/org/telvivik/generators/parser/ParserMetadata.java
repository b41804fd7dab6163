/*
 * ParserMetadata is an immutable description of a parser, used for debug output and for building
 * the dependency tree. It holds a name, the arguments the parser was built from, and three flags
 * recording whether it came from `map`, `chain` or `mapErr`. The factories set at most one flag,
 * while the `to...` copies add one flag and keep the others. `detailedName` renders the name, the
 * arguments (expanding parser arguments recursively up to `MAX_DEPTH`), and the set flags in
 * parentheses.
 */
package org.telvivik.generators.parser;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public record ParserMetadata(
        String name,
        Object args,
        boolean isMap,
        boolean isChain,
        boolean isErrMap
) {
    /**
     * Public and mutable; it limits how deeply parser arguments are expanded in detailedName.
     */
    public static int MAX_DEPTH = 3;
    /**
     * `isEmpty` compares by identity, so an equal record built separately is not treated as empty.
     */
    public static final ParserMetadata EMPTY = new ParserMetadata(
            "Unnamed parser", null,
        false, false, false);

    /**
     * A single argument is stored as is; only arrays of parsers are treated as several children.
     */
    public static ParserMetadata from(String name, Object args) { return new ParserMetadata(name, args, false, false, false); }

    /**
     * Several parsers are kept as a ParserSupplier[], so they count as children and show their
     * detailed names.
     */
    public static ParserMetadata from(String name, ParserSupplier... args) { return from(name, (Object) args); }

    /**
     * Other varargs are stored as a plain `Object[]`, which prints as its elements without
     * brackets. Calls whose arguments are all ParserSuppliers resolve to the more specific
     * overload above.
     */
    public static ParserMetadata from(String name, Object... args) { return from(name, (Object) args); }

    public static ParserMetadata mapped(String name, Object args) {
        return new ParserMetadata(name, args, true, false, false);
    }

    public static ParserMetadata chained(String name, Object args) {
        return new ParserMetadata(name, args, false, true, false);
    }

    public static ParserMetadata errMapped(String name, Object args) {
        return new ParserMetadata(name, args, false, false, true);
    }

    /**
     * Keeps the other flags, so mapping and then chaining marks both.
     */
    public ParserMetadata toMapped() {
        return new ParserMetadata(name, args, true, isChain, isErrMap);
    }
    public ParserMetadata toChained() {
        return new ParserMetadata(name, args, isMap, true, isErrMap);
    }
    public ParserMetadata toErrMapped() {
        return new ParserMetadata(name, args, isMap, isChain, true);
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    public boolean isStandAlone() {
        return !isMap && !isChain && !isErrMap;
    }

    /**
     * At depth d, parser arguments get their full detailed names while d is at most `MAX_DEPTH`,
     * and only plain names beyond that. With `MAX_DEPTH` 3, names are fully expanded down to depth
     * 4. The `ParserSupplier[]` case must come before `Object[]`, which would otherwise cover it.
     */
    private String argsToString(int depth) {
        return switch (this.args) {
            case null -> "null";
            case ParserSupplier parserSupplier -> depth > MAX_DEPTH
                    ? parserSupplier.getParser().getMetadata().name()
                    : parserSupplier.getParser().getMetadata().detailedName(depth + 1);
            case ParserSupplier[] parserSuppliers -> Stream.of(parserSuppliers)
                    .map(ParserSupplier::getParser)
                    .map(parser -> {
                        if (depth > MAX_DEPTH) return parser.getMetadata().name();
                        return parser.getMetadata().detailedName(depth + 1);
                    })
                    .collect(Collectors.joining(", "));
            case Object[] arr -> {
                String str = Arrays.toString(arr);
                // Strips the brackets from `Arrays.toString`, so `[a, b]` becomes `a, b`.
                yield str.substring(1, str.length() - 1);
            }
            default -> this.args.toString();
        };
    }

    /**
     * Each set flag appends a trailing `", "`, and the two backspace characters make a terminal
     * overwrite the last one. The string itself still contains them, for example `" (map, chain,
     * \b\b)"`.
     */
    private String detailedName(int depth) {
        return name() +
                " [" + argsToString(depth) + "]" +
                (!isStandAlone() ? " (" + (isMap ? "map, " : "") +
                        (isErrMap ? "error-map, " : "") +
                        (isChain ? "chain, " : "") +
                        "\b\b)" : "");
    }

    public String detailedName() {
        return detailedName(0);
    }

}
