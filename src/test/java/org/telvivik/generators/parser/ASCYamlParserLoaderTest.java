/*
 * Checks that ASCYamlParserLoader builds named parsers from a YAML grammar, either the default one
 * or one read from a stream. Each test calls load before looking parsers up by name, and the
 * constructor itself is expected to throw when the file is missing.
 */
package org.telvivik.generators.parser;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ASCYamlParserLoaderTest {

    @Test
    void loadsTheDefaultGrammar() {
        // The cast selects the path constructor, and a null path loads the default grammar that
        // defines PRINT and INTEGER.
        ASCYamlParserLoader loader = new ASCYamlParserLoader((String) null);
        loader.load();
        assertEquals(5, loader.getKeyword("PRINT").orElseThrow().run("print").index());
        assertEquals(3, loader.getPattern("INTEGER").orElseThrow().run("123a").index());
    }

    @Test
    void expandsVariablesAndAppliesFlags() {
        String yaml = """
                Variables:
                  word: "hello"
                Keywords: {}
                Patterns:
                  GREETING: "${word}\\\\ world {FLAGS: i}"
                """;
        ASCYamlParserLoader loader = new ASCYamlParserLoader(new ByteArrayInputStream(yaml.getBytes()));
        loader.load();
        Parser greeting = loader.getPattern("GREETING").orElseThrow();
        // Index 11 is the full length of "hello world", so the whole input is consumed, and the i
        // flag also lets the mixed-case input match.
        assertEquals(11, greeting.run("hello world").index());
        assertEquals(11, greeting.run("HELLO World").index());
        assertTrue(greeting.run("helloworld").isErrorState());
    }

    @Test
    void missingFileThrows() {
        var error = assertThrows(RuntimeException.class, () -> new ASCYamlParserLoader("missing.yaml"));
        assertEquals("File not found: missing.yaml", error.getMessage());
    }
}
