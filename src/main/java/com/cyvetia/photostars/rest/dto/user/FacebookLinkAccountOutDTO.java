/*
 * Reply to the link request carrying only an avatar URL string, which is null if the reply omits
 * it.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

public class FacebookLinkAccountOutDTO extends AbstractOutDTO {
    private String avatarURL;

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }
}
