package org.telvivik.lang.objects;

/**
 * A value of the ASC language.
 */
public record ASCObject<T>(T value) {
    /**
     * Same as the constructor; T is inferred from the argument.
     */
    public static <T> ASCObject<T> of(T value) {
        return new ASCObject<>(value);
    }
}
