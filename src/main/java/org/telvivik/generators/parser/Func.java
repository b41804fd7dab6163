package org.telvivik.generators.parser;

/**
 * A function from one value to a result.
 * @param <T> the input type
 * @param <R> the result type
 */
@FunctionalInterface
public interface Func<T, R> {
    /**
     * Applies the function to one input and returns its result.
     */
    R $(T input);
}
