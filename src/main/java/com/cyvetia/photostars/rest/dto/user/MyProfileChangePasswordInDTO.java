/*
 * Request bean carrying a username, a session token, and both the current and the new password as
 * Strings, each null until set. Nothing here hashes them; AppTestSupport hashes passwords with
 * SecurityUtils before sending them. The form these fields hold is therefore decided by whoever
 * fills them.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class MyProfileChangePasswordInDTO extends AbstractInDTO {
    private String username;
    private String sessionToken;
    private String currentPassword;
    private String newPassword;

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

    public String getCurrentPassword() {
        return currentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
