/*
 * Represents a parser's position as either a ValidState, which holds the input, the latest result
 * and an index, or an ErrorState, which holds a message, an index and a traceback stack. The map
 * helpers let parsing steps branch on success or failure without type checks. mapValid lets an
 * error pass straight through, so later steps are skipped once one fails. Parsing begins from
 * initialState, at index 0 with an empty result.
 */
package org.telvivik.generators.parser;

import java.util.Stack;
import java.util.function.Function;

public sealed interface ParserState {
    record ValidState(String input, ParserResult result, int index) implements ParserState {
        /**
         * Builds a new state and leaves this one unchanged, so a caller can keep the earlier state
         * to fall back to.
         */
        public ValidState update(ParserResult newResult, int newIndex) {
            return new ValidState(input, newResult, newIndex);
        }

        public ValidState updateResult(ParserResult newResult) {
            return new ValidState(input, newResult, this.index);
        }

        @Override
        public String toString() {
            return "ValidState[input='" + input.replace("\n", "\\n") +
                    "', result=" + result +
                    ", index=" + index + "]";
        }
    }
    /**
     * The traceback Stack is mutable and shared by every error that updateError derives from
     * another error.
     */
    record ErrorState(String errorMsg, int index, Stack<ErrorState> traceback) implements ParserState {
        @Override
        public String toString() {
            return "ErrorState[errorMsg='" + errorMsg.replace("\n", "\\n") +
                    "', index=" + index + "]";
        }
    }

    int index();

    /**
     * Starting from a ValidState creates a fresh stack. Starting from an ErrorState reuses the
     * same stack object, so the push also shows up in the earlier error's traceback. The index is
     * kept: a valid state at index 5 followed by two updateError calls gives a stack of two
     * errors, both at index 5.
     */
    default ErrorState updateError(String newErrorMsg) {
        Stack<ErrorState> traceback = switch(this) {
            case ErrorState error -> error.traceback;
            case ValidState ignored -> new Stack<>();
        };
        ErrorState newError = new ErrorState(newErrorMsg, this.index(), traceback);
        newError.traceback.push(newError);
        return newError;
    }

    default boolean isErrorState() {
        return this instanceof ErrorState;
    }

    default boolean isValidState() {
        return this instanceof ValidState;
    }

    default ParserState mapOrElse(Function<ValidState, ParserState> mapValid, Function<ErrorState, ParserState> mapError) {
        return switch (this) {
            case ValidState valid -> mapValid.apply(valid);
            case ErrorState error -> mapError.apply(error);
        };
    }

    default ParserState mapValid(Function<ValidState, ParserState> mapValid) {
        return switch (this) {
            case ValidState valid -> mapValid.apply(valid);
            case ErrorState error -> error;
        };
    }

    default ParserState mapError(Function<ErrorState, ParserState> mapError) {
        return switch (this) {
            case ValidState valid -> valid;
            case ErrorState error -> mapError.apply(error);
        };
    }

    static ValidState initialState(String input) {
        return new ValidState(input, new ParserResult.PNone(), 0);
    }
}
