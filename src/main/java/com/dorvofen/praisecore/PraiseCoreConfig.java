package com.dorvofen.praisecore;

/**
 * Service-level configuration class holding variables that define certain global
 * properties/behavior.
 */
public final class PraiseCoreConfig {

    /**
     * A compile-time constant, so classes that read it inline its value and must be rebuilt when
     * it changes.
     */
    public static final boolean debugEnabled = true;

}
