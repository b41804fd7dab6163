/*
 * Wraps raw parse values in typed records so every parser returns one common type. The static of()
 * normalizes any object: null becomes the shared P_NONE, strings, numbers and booleans get their
 * own records, ArrayLists become PVector with each element normalized recursively, and anything
 * else becomes PGeneric. PVector can turn itself back into plain nested lists for callers that
 * want raw values.
 */
package org.telvivik.generators.parser;

import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * Типизированный результат парсинга
 */
public sealed interface ParserResult {
    record PStr(String value) implements ParserResult{
        @Override
        public String toString() {
            // Escapes newlines so a multi-line string prints on a single line.
            return "PStr[value='" + this.value.replace("\n", "\\n") + "']";
        }
    }
    record PNumber(Number value) implements ParserResult {}
    record PBool(Boolean value) implements ParserResult {}
    record PGeneric<T>(T value) implements ParserResult {}
    record PObject(Object value) implements ParserResult {}
    record PVector(ArrayList<ParserResult> value) implements ParserResult {
        public ParserResult get(int index) {
                return value.get(index);
            }

            /**
             * Recursively replaces each element with its raw value, and nested vectors become
             * nested ArrayLists. For example, [PStr("a"), PVector([PNumber(1)])] becomes ["a",
             * [1]].
             */
            public ArrayList<Object> unwrapToValues() {
            ArrayList<Object> result = new ArrayList<>();
            for (ParserResult element : value) {
                if (element instanceof PVector v) {
                    result.add(v.unwrapToValues());
                } else {
                    result.add(element.value());
                }
            }

            return result;
        }

        /**
         * Keeps the top-level non-vector elements as ParserResult wrappers but fully unwraps
         * nested vectors. The same example gives [PStr[value='a'], [1]].
         */
        public ArrayList<Object> unwrapPVector() {
            ArrayList<Object> result = new ArrayList<>();
            for (ParserResult element : value) {
                if (element instanceof PVector v){
                    result.add(v.unwrapToValues());
                } else {
                    result.add(element);
                }
            }

            return result;
        }
    }
    record PNone() implements ParserResult {
        /**
         * Returns null for whatever type the caller asks for.
         */
        public<T> T value() {
            return null;
        }
    }
    /**
     * Shared empty result that of(null) returns.
     */
    ParserResult P_NONE = new PNone();

    // value() на самом интерфейсе (можно просто кастовать при необходимости)
    <T> T value();

    /**
     * Нормализация "сырого" значения. Для ArrayList нужна сигнатура ArrayList<?>.
     */
    static ParserResult of(Object value) {
        // The ParserResult case comes before the others, so an already wrapped value passes
        // through unchanged instead of being wrapped again in PGeneric.
        return switch (value) {
            case null -> ParserResult.P_NONE;
            case ParserResult pr -> pr;
            case String s -> str(s);
            case Number n -> new PNumber(n);
            case Boolean b -> new PBool(b);
            // Only ArrayList reaches the vector overload. Other list types fall to default and
            // become PGeneric.
            case ArrayList<?> list -> of(list);
            default -> gen(value);
        };
    }

    static <T> PGeneric<T> gen(T value) {
        return new PGeneric<>(value);
    }

    /**
     * Collects into a new mutable ArrayList, so the input list is left untouched.
     */
    static ParserResult of(ArrayList<?> values) {
        return new PVector(values.stream()
                .map(ParserResult::of)
                .collect(Collectors.toCollection(ArrayList::new)));
    }

    static PStr str(String value) {
        return new PStr(value);
    }

    static PVector vector(ArrayList<ParserResult> values) {
        return new PVector(values);
    }
}
