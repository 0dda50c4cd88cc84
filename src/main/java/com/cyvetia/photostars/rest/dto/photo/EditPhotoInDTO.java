/*
 * Request body carrying a new caption for a photo picked by photoID, unlike the slot-based delete
 * and change bodies.
 */
package com.cyvetia.photostars.rest.dto.photo;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class EditPhotoInDTO extends AbstractInDTO {
    private String username;
    private String sessionToken;
    /**
     * Boxed Long; unset means JSON null.
     */
    private Long photoID;
    /**
     * This body holds no image field, only the replacement caption text.
     */
    private String newCaption;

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

    public Long getPhotoID() {
        return photoID;
    }

    public void setPhotoID(Long photoID) {
        this.photoID = photoID;
    }

    public String getNewCaption() {
        return newCaption;
    }

    public void setNewCaption(String newCaption) {
        this.newCaption = newCaption;
    }
}
