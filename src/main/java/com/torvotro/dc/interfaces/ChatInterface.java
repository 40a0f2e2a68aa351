/*
 * Single-method callback receiving the type string of an inserted chat.
 */
package com.torvotro.dc.interfaces;

public interface ChatInterface {
    void chatInserted(String chat_type);
}
