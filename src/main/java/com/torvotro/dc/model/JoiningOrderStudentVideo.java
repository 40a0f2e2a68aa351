/*
 * Pairs a user id with the time that user joined. UserData builds these from each student's
 * joinedTime and reorders them in place through the setters while sorting.
 */
package com.torvotro.dc.model;

public class JoiningOrderStudentVideo {

    private String userId;
    /**
     * Boxed, but only ever assigned from a long, so unboxing in getTimestamp never meets null.
     */
    private Long joiningOrderTimestamp;

    public JoiningOrderStudentVideo(long joiningOrderTimestamp, String userId) {
        setTimestamp(joiningOrderTimestamp);
        setUserId(userId);
    }

    public long getTimestamp() {
        return joiningOrderTimestamp;
    }

    public void setTimestamp(long joiningOrderTimestamp) {
        this.joiningOrderTimestamp = joiningOrderTimestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
