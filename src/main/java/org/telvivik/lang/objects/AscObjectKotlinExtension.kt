/*
 * Tests at runtime whether an ASCObject's value is of type T.
 */
package org.telvivik.lang.objects

inline fun <reified T: Any?> ASCObject<*>.containsType(): Boolean {
    // Reified T makes this check possible; a nullable T also matches null.
    return (value is T)
}
