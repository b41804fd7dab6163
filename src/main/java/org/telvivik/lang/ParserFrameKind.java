/*
 * Kinds of parser frame; DEFAULT is the only constant.
 */
package org.telvivik.lang;

public enum ParserFrameKind {
	DEFAULT,
}
