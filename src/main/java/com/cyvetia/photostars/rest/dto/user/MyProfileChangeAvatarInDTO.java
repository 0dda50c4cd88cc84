/*
 * Mutable request bean carrying a username, a session token and an avatar value. Each is a plain
 * String that stays null until its setter runs. Nothing here checks or converts them, so any
 * validation happens where they are read.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class MyProfileChangeAvatarInDTO extends AbstractInDTO {
    private String username;
    private String sessionToken;
    private String avatar;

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
