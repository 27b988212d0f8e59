/*
 * Subtype of TouchException that carries only a message.
 */
package com.melvivan.utman.exception;

public class TouchConfigException extends TouchException {
    public TouchConfigException(String msg) {
        super(msg);
    }
}
