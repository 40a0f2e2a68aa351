package com.torvotro.dc.chat;

/**
 * An emoji offered by the emoji keyboard: the typed shortcut, e.g. ":)", and the emoji character
 * it stands for.
 */
public class EmojiObject {

    private String shortcut;
    private String emojiCode;

    public EmojiObject(String shortcut, String emojiCode) {
        this.shortcut = shortcut;
        this.emojiCode = emojiCode;
    }

    /**
     * The chat inserts this value, trimmed, at the cursor.
     */
    public String getEmojiCode() {
        return emojiCode;
    }
}
