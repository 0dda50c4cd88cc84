/*
 * Carries two Facebook identifiers, an app id and a user id, into a rest method, both as strings.
 * Nothing here validates or combines them.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class FacebookCheckUserExistsInDTO extends AbstractInDTO {
    private String fbAppID;
    private String fbUserID;

    public String getFbAppID() {
        return fbAppID;
    }

    public void setFbAppID(String fbAppID) {
        this.fbAppID = fbAppID;
    }

    public String getFbUserID() {
        return fbUserID;
    }

    public void setFbUserID(String fbUserID) {
        this.fbUserID = fbUserID;
    }
}
