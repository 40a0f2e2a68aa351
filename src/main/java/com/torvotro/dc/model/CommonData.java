/*
 * Groups a platform Paint, a Path and a Textbean in one holder.
 */
package com.torvotro.dc.model;

public class CommonData {
    public android.graphics.Paint paint;
    public android.graphics.Path path;
    public Textbean textbean;
}
