/*
 * Turns a YAML grammar description into named parsers. The constructors only read the YAML into a
 * map; `load()` must then be called to fill the keyword and pattern maps, which stay empty until
 * then. During `load()`, every `${name}` reference in the Variables, Keywords and Patterns
 * sections is expanded from the Variables section. Keywords become literal-string parsers through
 * `Parsers.str`. Patterns become compiled regex parsers through `Parsers.re`, with an optional
 * trailing `{FLAGS: ...}` block turned into `Pattern` flags.
 */
package org.telvivik.generators.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.yaml.snakeyaml.Yaml;

public class ASCYamlParserLoader {

    /**
     * Matches `${name}` only when the `$` has no backslash before it, so `\${x}` stays literal.
     * The name group is lazy, so in `${a}${b}` the first match is `a`, not `a}${b`.
     */
    private final static Pattern VARIABLE_PATTERN = Pattern.compile("(?<!\\\\)\\$\\{(?<name>.*?)}");
    /**
     * Matches a flag block only at the very end of a pattern. Only the letters i, m, s, x and u
     * are accepted, and spaces are optional, so `{FLAGS:i}` matches as well as `{FLAGS : i }`.
     */
    private final static Pattern FLAG_PATTERN = Pattern.compile("\\{FLAGS *: *(?<flags>[imsxu]*) *}$");

    /**
     * Filled by `load()`, keyed by the YAML entry name; the getters hand out these live maps.
     */
    private final Map<String, Parser> keywords = new Hashtable<>();
    private final Map<String, Parser> patterns = new Hashtable<>();

    /**
     * The top-level YAML map, read by key: "Variables", "Keywords" and "Patterns".
     */
    private final Map<String, Object> yamlDict;

    private Parser ignored;

    /**
     * A null name falls back to the bundled grammar. `Class.getResourceAsStream` resolves a name
     * without a leading `/` relative to this class's package.
     */
    public ASCYamlParserLoader(String fileName) {
        if (fileName == null) fileName = "ascore/grammar_rules/Parser.yaml";

        Yaml yaml = new Yaml();
        InputStream in = this.getClass().getResourceAsStream(fileName);

        if (in == null) throw new RuntimeException("File not found: " + fileName);

        try {
            this.yamlDict = yaml.load(in);
        } finally {
            // Closes the stream whether or not the file parses, so it does not hold the resource
            // open.
            try { in.close(); } catch (IOException e) {e.printStackTrace();}
        }
    }

    /**
     * The caller keeps ownership of the stream; it is not closed here.
     */
    public ASCYamlParserLoader(InputStream stream) {
        this.yamlDict = new Yaml().load(stream);
    }

    public Map<String, Parser> getKeywords() {
        return keywords;
    }

    public Map<String, Parser> getPatterns() {
        return patterns;
    }

    public Optional<Parser> getKeyword(String keyword) {
        return Optional.ofNullable(keywords.get(keyword));
    }

    public Optional<Parser> getPattern(String pattern) {
        return Optional.ofNullable(patterns.get(pattern));
    }

    /**
     * Returns the raw Keywords section, with `${...}` references still unexpanded.
     */
    public Map<String, ?> getAddedRules() {
        return (Map<String, ?>) yamlDict.get("Keywords");
    }

    /**
     * `replaceAll` rewrites the Variables map held inside `yamlDict` in place. Each value is
     * expanded against that same map, and `evalVariableInPattern` keeps rescanning after each
     * substitution, so a variable may refer to one defined before or after it.
     */
    private Map<String, String> getVariablesSimplified() {
        Map<String, String> variables = (Map<String, String>) yamlDict.get("Variables");
        variables.replaceAll((name, pattern) -> this.evalVariableInPattern(pattern, variables));
        return variables;
    }

    /**
     * Substitutes one variable name per pass and rescans the text, so references inside
     * substituted values are expanded too. It then drops every unescaped space. For example, with
     * `d = "[0-9]"` and `n = "${d}+"`, the text `"${n} x"` becomes `"${d}+ x"`, then `"[0-9]+ x"`,
     * and finally `"[0-9]+x"`.
     */
    private String evalVariableInPattern(String pattern, Map<String, String> variables) {
        Matcher matcher;
        while ( (matcher = VARIABLE_PATTERN.matcher(pattern)).find() ){
            String nameToReplace = matcher.group("name");
            // Replaces every unescaped occurrence of this name at once. `quoteReplacement` keeps
            // any `$` or `\` in the value literal rather than letting them act as group
            // references.
            pattern = pattern.replaceAll("(?<!\\\\)\\$\\{" + nameToReplace + "}",
                    Matcher.quoteReplacement(variables.get(nameToReplace)));
        }

        // Remove the whitespace, but only non-escaped whitespace
        pattern = pattern.replaceAll("(?<!\\\\) ", "");

        return pattern;
    }

    /**
     * Returns one `Pattern` constant per letter found in the trailing flag block, or an empty
     * array when there is no block. Repeated letters are added once because each letter is tested
     * with `contains`.
     */
    private Integer[] extractFlags(String pattern) {
        ArrayList<Integer> flagList = new ArrayList<>();

        Matcher matcher = FLAG_PATTERN.matcher(pattern);
        if (!matcher.find()) return flagList.toArray(Integer[]::new);

        String flags = matcher.group("flags");

        if (flags.contains("i")) flagList.add(Pattern.CASE_INSENSITIVE);
        if (flags.contains("m")) flagList.add(Pattern.MULTILINE);
        if (flags.contains("s")) flagList.add(Pattern.DOTALL);
        if (flags.contains("x")) flagList.add(Pattern.COMMENTS);
        if (flags.contains("u")) flagList.add(Pattern.UNICODE_CASE);

        return flagList.toArray(Integer[]::new);
    }

    /**
     * The Variables section is expanded first, because keyword and pattern values are evaluated
     * against the already-simplified map.
     */
    public void load() {
        Map<String, String> variables = this.getVariablesSimplified();
        Map<String, String> keywords = (Map<String, String>) yamlDict.get("Keywords");

        for(Map.Entry<String, String> keywordEntry : keywords.entrySet()) {
            String keyword = this.evalVariableInPattern(keywordEntry.getValue(), variables);
            // A keyword is matched literally, so an escaped space is a plain space.
            this.keywords.put(keywordEntry.getKey(), Parsers.str(keyword.replace("\\ ", " ")));
        }

        Map<String, String> patterns = (Map<String, String>) yamlDict.get("Patterns");
        for(Map.Entry<String, String> patternEntry : patterns.entrySet()) {
            String pattern = this.evalVariableInPattern(patternEntry.getValue(), variables);
            // The trailing flag block is compiled as flags, not as part of the regex.
            int flags = Stream.of(this.extractFlags(pattern)).reduce(0, (a, b) -> a | b);
            // The flag constants are ORed together starting from 0, so a pattern with no block
            // compiles with no flags. The block is then cut off; for example, `"abc{FLAGS:i}"`
            // compiles as `"abc"` with `CASE_INSENSITIVE`.
            pattern = FLAG_PATTERN.matcher(pattern).replaceFirst("");
            // The entry key serves as both the map key and the name passed to the regex parser.
            this.patterns.put(patternEntry.getKey(), Parsers.re(Pattern.compile(pattern, flags), patternEntry.getKey()));
        }
    }
}
