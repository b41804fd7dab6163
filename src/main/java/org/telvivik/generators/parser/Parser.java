/*
 * Parser wraps a single function from one `ParserState` to the next. `parse` applies that
 * function, and `run` applies it to the initial state built from an input string. `map`, `chain`
 * and `mapErr` each build a new Parser whose function calls this parser's function and then
 * transforms the valid or error result, marking the copied metadata accordingly. For recursive
 * grammars, `lateInit` creates a parser with no function, so it can be referenced first and given
 * its function exactly once through `setParserStateMapFn`. `withObserver` rewraps the function in
 * place so that each step is reported with its before and after states.
 */
package org.telvivik.generators.parser;

import java.util.Scanner;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Parser is a parser that uses a function to map the parser state to a new parser state.
 * New parsers can be derived using the map and chain methods,
 * which makes it possible to create a complex parser from simple parsers.
 */
public class Parser implements ParserSupplier {
    /**
     * Null only for a `lateInit` parser whose function has not been set yet; calling `parse` in
     * that state throws a `NullPointerException`.
     */
    private Function<ParserState, ParserState> parserStateMapFn;
    /**
     * `hasMetadata` tests identity against `EMPTY`, so leaving this default means "no metadata".
     */
    private ParserMetadata metadata = ParserMetadata.EMPTY;

    public Parser(ParserMetadata metadata, @NotNull Function<ParserState, ParserState> parserStateMapFn) {
        this.metadata = metadata;
        this.parserStateMapFn = parserStateMapFn;
    }

    public Parser(@NotNull Function<ParserState, ParserState> parserStateMapFn) {
        this.parserStateMapFn = parserStateMapFn;
    }

    protected Parser() { }

    @Override
    public Parser getParser() {
        return this;
    }

    /**
     * Creates a placeholder for a recursive rule: combinators can refer to it before its body
     * exists, and `setParserStateMapFn` supplies the body later.
     */
    public static Parser lateInit() {
        return new Parser();
    }

    public ParserState parse(ParserState parserState) {
        return parserStateMapFn.apply(parserState);
    }

    public ParserState run(String input) {
        ParserState.ValidState initialParserState = ParserState.initialState(input);
        return parse(initialParserState);
    }

    public ParserState runStepByStep(String input) {
        ParserState.ValidState initialParserState = ParserState.initialState(input);
        return parse(initialParserState);
    }

    /**
     * The lambda reads this parser's function field when it parses, not when it is built, so a
     * `lateInit` parser can be mapped before it is set. The cast to `T` is unchecked, so a result
     * of the wrong type fails only when the mapper uses it. The mapper's return value is wrapped
     * again with `ParserResult.of`.
     */
    public <T extends ParserResult> Parser map(Function<T, Object> mapper) {
        return new Parser(parserState -> {
            ParserState nextParserState = parserStateMapFn.apply(parserState);
            return nextParserState.mapValid(validState ->
                    validState.updateResult(ParserResult.of(mapper.apply((T)validState.result())))
            );
        }).withMetadata(this.metadata.toMapped());
    }

    /**
     * The next parser is chosen from this parser's result and runs on the state this parser
     * produced, so it continues from where this one stopped. The name and args in the metadata
     * stay this parser's own.
     */
    public Parser chain(Function<ParserResult, Parser> parserChain) {
        return new Parser(parserState -> {
            ParserState nextParserState = parserStateMapFn.apply(parserState);
            return nextParserState.mapValid(validState -> {
                Parser nextParser = parserChain.apply(validState.result());
                return nextParser.parse(validState);
            });
        }).withMetadata(this.metadata.toChained());
    }

    /**
     * The error mapper receives the whole error state but returns only the replacement message.
     */
    public Parser mapErr(Function<ParserState.ErrorState, String> errorMapper) {
        return new Parser(parserState -> {
            ParserState nextParserState = parserStateMapFn.apply(parserState);
            return nextParserState.mapError(errorState ->
                    errorState.updateError(errorMapper.apply(errorState))
            );
        }).withMetadata(this.metadata.toErrMapped());
    }

    public boolean hasMetadata() {
        return !this.metadata.isEmpty();
    }

    public ParserMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ParserMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Mutates this parser and returns it rather than a copy, so every holder of the instance sees
     * the new metadata.
     */
    public Parser withMetadata(ParserMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    public Function<ParserState, ParserState> getParserStateMapFn() {
        return parserStateMapFn;
    }

    /**
     * Can be set only once; any parser that already has a function, including one built with a
     * constructor, throws here.
     */
    public void setParserStateMapFn(Function<ParserState, ParserState> parserStateMapFn) {
        if (this.parserStateMapFn != null)
            throw new IllegalStateException("The parserStateMapFn can only be set once, " +
                    "meaning this method can only be used if the parser was created with the `lateInit()` method.");

        this.parserStateMapFn = parserStateMapFn;
    }

    /**
     * Copies the other parser's current function and metadata. If that parser's function is
     * rewrapped later, for example by `withObserver`, this parser does not see the change.
     */
    public void setParserStateMapFn(Parser parser) {
        if (this.parserStateMapFn != null)
            throw new IllegalStateException("The parserStateMapFn can only be set once, " +
                    "meaning this method can only be used if the parser was created with the `lateInit()` method.");

        this.parserStateMapFn = parser.parserStateMapFn;
        withMetadata(parser.metadata);
    }

    /**
     * Rewraps this parser's own function instead of creating a new parser, so each call adds
     * another layer. The observer runs after the step, receiving this parser and the states before
     * and after. A null observer leaves the parser unchanged.
     */
    public Parser withObserver(ParserObserver stateObserver) {
        if (stateObserver == null) return this;

        final Function<ParserState, ParserState> previousStateMapFn = this.parserStateMapFn;
        this.parserStateMapFn = (parserState) -> {
            final ParserState newState = previousStateMapFn.apply(parserState);
            stateObserver.observe(this, parserState, newState);
            return newState;
        };
        return this;
    }

    /**
     * Prints the detailed name and both states for each step. When `blocking` is true, it waits
     * for a line on standard input after each step.
     */
    public Parser withAttachedDebugger(boolean blocking) {
        return withObserver((parser, beforeState, afterState) -> {
            System.out.println("-".repeat(20) + " " + parser.metadata.detailedName());
            System.out.println("Previous state: " + beforeState);
            System.out.println("Next state: " + afterState);
            System.out.println("-".repeat(20) + "\n");

            if (blocking) {
                System.out.print("Press <ENTER> to continue...");
                Scanner scanner = new Scanner(System.in);
                scanner.nextLine();
                System.out.println();
            }
        });
    }

    @Override
    public String toString() {
        return name();
    }
}
