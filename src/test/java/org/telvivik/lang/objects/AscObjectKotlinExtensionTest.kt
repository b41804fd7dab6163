/*
 * Checks that the Kotlin containsType extension on ASCObject reports whether the wrapped value has
 * the type given as its type argument.
 */
package org.telvivik.lang.objects

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AscObjectKotlinExtensionTest {
    @Test
    fun containsTypeChecksTheValue() {
        assertTrue(ASCObject.of(5).containsType<Int>())
        assertFalse(ASCObject.of(5).containsType<String>())
    }
}
