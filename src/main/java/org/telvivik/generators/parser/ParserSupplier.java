/*
 * Supplies a Parser; name() reads the name from that parser's metadata.
 */
package org.telvivik.generators.parser;

public interface ParserSupplier {
    Parser getParser();

    default String name() {
        return getParser().getMetadata().name();
    }
}
