/*
 * Request body for signing in with Facebook: the app id and access token plus the user's email,
 * name and user id, but no username or session token.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class FacebookLoginInDTO extends AbstractInDTO {
    /**
     * Unlike the register and link bodies, this one also carries facebookAppID.
     */
    private String facebookAppID;
    /**
     * All five values are plain strings passed through without checks; unset ones are written as
     * JSON null.
     */
    private String facebookAccessToken;
    private String facebookEmail;
    private String facebookName;
    private String facebookUserID;

    public String getFacebookAppID() {
        return facebookAppID;
    }

    public void setFacebookAppID(String facebookAppID) {
        this.facebookAppID = facebookAppID;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public String getFacebookEmail() {
        return facebookEmail;
    }

    public void setFacebookEmail(String facebookEmail) {
        this.facebookEmail = facebookEmail;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    public String getFacebookUserID() {
        return facebookUserID;
    }

    public void setFacebookUserID(String facebookUserID) {
        this.facebookUserID = facebookUserID;
    }
}
