package com.dorvofen.core.exceptions;

/**
 * Exception to notify the user that encryption has failed.
 */
public class EncryptionException extends Exception {
    /**
     * Fixed serial version; changing it makes earlier serialized forms of this exception
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructor.
     *
     * @param errorMsg String error message.
     */
    public EncryptionException(String errorMsg) {
        super(errorMsg);
    }
}
