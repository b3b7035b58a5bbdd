package com.dorvofen.core.exceptions;

/**
 * Exception to notify the user that decryption has failed.
 *
 */
public class DecryptionException extends Exception {
    /**
     * Fixed serial version; changing it makes earlier serialized forms of this exception
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructor.
     *
     * @param errorMsg  String error message.
     */
    public DecryptionException(String errorMsg) {
        super(errorMsg);
    }
}
