/*
 * Request bean pairing a username and session token with a new email address. The address is
 * stored exactly as given, with no format check, and every field stays null until its setter runs.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class MyProfileChangeEmailInDTO extends AbstractInDTO {
    private String username;
    private String sessionToken;
    private String email;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
