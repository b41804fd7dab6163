package org.telvivik.ast.buildingBlocs;

/**
 * An expression of the language, evaluated each time evaluate is called.
 */
@FunctionalInterface
public interface Expression<T> {
    /**
     * Evaluated anew on each call; the interface keeps no earlier result.
     */
    T evaluate();

    /**
     * The expression of a blank line; it evaluates to null.
     */
    final class EmptyExpression implements Expression<Object> {
        @Override
        public Object evaluate() {
            return null;
        }
    }
}
