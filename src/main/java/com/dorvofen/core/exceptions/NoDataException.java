package com.dorvofen.core.exceptions;

/**
 * Exception to notify the user that no data was found.
 */
public class NoDataException extends Exception {
    
    /**
     * Fixed serial version; changing it breaks deserializing earlier instances of this exception.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructor.
     *
     * @param message String error message.
     */
    public NoDataException(String message) {
        super(message);
    }
}
