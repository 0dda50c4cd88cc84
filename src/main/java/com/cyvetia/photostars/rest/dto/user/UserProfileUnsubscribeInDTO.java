/*
 * Request bean naming the profile to unsubscribe from in profileUsername, kept apart from the
 * acting username and session token. All three are Strings, null until set, with no checks here.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class UserProfileUnsubscribeInDTO extends AbstractInDTO {
    private String profileUsername;
    private String username;
    private String sessionToken;

    public String getProfileUsername() {
        return profileUsername;
    }

    public void setProfileUsername(String profileUsername) {
        this.profileUsername = profileUsername;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
