/*
 * Request body naming a single photo by photoID, together with the caller's username and session
 * token.
 */
package com.cyvetia.photostars.rest.dto.photo;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class PhotosInDTO extends AbstractInDTO {
    private String username;
    private String sessionToken;
    /**
     * Boxed Long; an unset id is sent as JSON null rather than 0.
     */
    private Long photoID;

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
}
