/*
 * Single-method callback receiving the new boolean state of the app's mobile-data setting.
 */
package com.torvotro.dc.interfaces;

public interface MobileDataListener {
    void mobileDataOfAppStateChanged(boolean state);
}
