/*
 * One feed entry: the poster's username and avatar URL, plus a nested photo object.
 */
package com.cyvetia.photostars.rest.dto.photo;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

public class PhotoFeedSingleOutDTO extends AbstractOutDTO {
    private String username;
    private String avatarURL;
    /**
     * Jackson builds this from the reply's nested "photo" JSON object; it stays null if the key is
     * absent.
     */
    private PhotoSingleOutDTO photo;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    public PhotoSingleOutDTO getPhoto() {
        return photo;
    }

    public void setPhoto(PhotoSingleOutDTO photo) {
        this.photo = photo;
    }
}
