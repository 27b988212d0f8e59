/*
 * Subtype of TouchException that carries only a message.
 */
package com.melvivan.utman.exception;

public class TouchParseException extends TouchException {
    public TouchParseException(String msg) {
        super(msg);
    }
}
