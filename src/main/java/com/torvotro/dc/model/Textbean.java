package com.torvotro.dc.model;

/**
 * Lines of a whiteboard text box with their start position and colour, as drawn by CanvasView.
 */
public class Textbean {

    /**
     * One element per line, drawn top to bottom in array order; an empty array draws nothing.
     */
    private String[] text;
    private float textX;
    private float textY;
    /**
     * Full colour int, but CanvasView replaces its alpha with the current opacity when the text is
     * added.
     */
    private int paintTextColor;

    public String[] getText() {
        return text;
    }

    public void setText(String[] text) {
        this.text = text;
    }

    public float getTextX() {
        return textX;
    }

    public void setTextX(float textX) {
        this.textX = textX;
    }

    public float getTextY() {
        return textY;
    }

    public void setTextY(float textY) {
        this.textY = textY;
    }

    public int getPaintTextColor() {
        return paintTextColor;
    }

    public void setPaintTextColor(int paintTextColor) {
        this.paintTextColor = paintTextColor;
    }
}
