/*
 * Carries one banner request: a text, a Type naming the kind of banner, and an audio level. The
 * text can change after construction but the type is fixed, and the two-argument constructor
 * leaves the level at 0.0.
 */
package com.torvotro.dc.notification;

public class NotificationData {

    private String text;

    public String getText() {
        return text;
    }

    public Type getType() {
        return type;
    }

    private Type type;

    private float audioLevelValue;

    public float getAudioLevelValue() {
        return audioLevelValue;
    }

    public void setAudioLevelValue(float audioLevelValue) {
        this.audioLevelValue = audioLevelValue;
    }

    public void setText(String text) {
        this.text = text;
    }

    public NotificationData(String text,Type type){
        setText(text);
        this.type = type;
    }
    public NotificationData(String text,Type type,float audioLevelValue){
        setText(text);
        this.type = type;
        setAudioLevelValue(audioLevelValue);
    }

    /**
     * MESSAGE, FIRST_PARTICIPANT, LOWINTERNET and MOBILE_DATA are the values the auto-hiding
     * banners pass back to the layout when their timers fire.
     */
    public enum Type{
        ACTIVE_SPEAKER,TEACHER_MUTE,USER_JOINED,TEACHER_JOINED,MESSAGE,FIRST_PARTICIPANT,LOWINTERNET,MOBILE_DATA,TEACHER_TO_RETURN,SCREEN_SHARE_WAITING
    }
}
