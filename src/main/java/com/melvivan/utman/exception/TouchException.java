/*
 * Base checked exception for touch errors, holding a message.
 */
package com.melvivan.utman.exception;

public class TouchException extends Exception {

    public TouchException(String detailMessage) {
        super(detailMessage);
    }

}
