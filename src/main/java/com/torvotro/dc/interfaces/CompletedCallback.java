package com.torvotro.dc.interfaces;

/**
 * Common Interface for Allowing You To Check When a Task Is Completed
 */
public interface CompletedCallback {

    /**
     * Signals that the task finished, carrying no result or error.
     */
    void completed();
}
