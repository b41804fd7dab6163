/*
 * Writes each program to a temporary file, runs ASCParser2.main on it and compares the printed
 * lines. The helper wraps the checked IOException so that main can run inside captureOut's
 * Runnable.
 */
package org.telvivik.lang;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;
import static org.telvivik.generators.parser.ParsersTest.captureOut;

class ASCParser2Test {

    @TempDir
    Path dir;

    private List<String> run(String program) throws IOException {
        Path file = Files.writeString(dir.resolve("program.asc"), program);
        return captureOut(() -> {
            try {
                ASCParser2.main(new String[]{file.toString()});
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }).lines().toList();
    }

    @Test
    void runsAProgramFromAFile() throws IOException {
        // Values are joined with single spaces, so an empty string gives a leading space, and the
        // blank line prints nothing.
        assertEquals(List.of("hello 42 true", "[1, [2, 3]] x y", " 5", " a"),
                run("print \"hello\", 42, true\n\nprint [1, [2, 3]], \"x y\"\nprint \"\", 5\nprint \"\", \"a\"\n"));

        // Both print 1 and an empty program print only this error state at index 0.
        String many1Error = "ErrorState[errorMsg='many1: the parser provided needs to match at least one time.', index=0]";
        assertEquals(List.of(many1Error), run("print 1"));
        assertEquals(List.of(many1Error), run(""));
    }
}
