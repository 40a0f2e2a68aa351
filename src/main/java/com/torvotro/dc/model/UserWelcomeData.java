/*
 * Keeps one shared, mutable set of display values for a welcome screen: an id, a full name,
 * initials and a profile picture URL, each starting as an empty string. The values are either set
 * one at a time or copied in a single step from a UserData through setDataFromUserData.
 */
package com.torvotro.dc.model;

public class UserWelcomeData{
    private static UserWelcomeData userWelcomeData;

    private String firstLetterName = "";
    private String name = "";
    private String profileUrl = "";
    private String userId = "";

    public static UserWelcomeData getInstance() {
        if (getUserWelcomeData() == null) {
            setUserWelcomeData(new UserWelcomeData());
        }
        return getUserWelcomeData();
    }

    private static UserWelcomeData getUserWelcomeData() {
        return userWelcomeData;
    }

    private static void setUserWelcomeData(UserWelcomeData userWelcomeData) {
        UserWelcomeData.userWelcomeData = userWelcomeData;
    }

    public String getFirstLetterName() {
        return firstLetterName;
    }

    public void setFirstLetterName(String firstLetterName) {
        this.firstLetterName = firstLetterName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDataFromUserData(UserData userData){
        // userId is assigned first because the next two calls pass the field, so they look up the
        // new id rather than the previous one.
        this.userId = userData.getUserId();
        this.name = userData.getFullName(userId);
        this.firstLetterName = userData.getInitialsOfFirstNameAndLastName(this.userId);
        this.profileUrl = userData.getCurrentProfilePictureUrl();
    }
}
