package com.dorvofen.core.exceptions;

/**
 * Exception for developer's benefit only - we're letting developers know they
 * haven't done something necessary.
 */
public class DependencyCheckException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    
    /**
     * Unchecked, so callers are not forced to catch it; the message should name what was missing.
     */
    public DependencyCheckException(String detailMessage) {
        super(detailMessage);
    }
}
