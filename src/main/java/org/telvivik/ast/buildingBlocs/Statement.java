package org.telvivik.ast.buildingBlocs;

/**
 * A statement of the language; execute runs it and returns its value.
 */
public abstract class Statement {
    /**
     * Each subclass runs its own effect here and returns the resulting value.
     */
    public abstract Object execute();
}
