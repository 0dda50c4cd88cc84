/*
 * Request body with the same five fields as AddPhotoInDTO; only the class, not the JSON shape,
 * tells the two requests apart.
 */
package com.cyvetia.photostars.rest.dto.photo;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class ChangePhotoInDTO extends AbstractInDTO {
    private String username;
    private String sessionToken;
    /**
     * Integer, so an unset slot is sent as JSON null; its range is not checked here.
     */
    private Integer slotNo;
    private String photoCaption;
    /**
     * The image travels as a String inside the JSON body.
     */
    private String photo;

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

    public Integer getSlotNo() {
        return slotNo;
    }

    public void setSlotNo(Integer slotNo) {
        this.slotNo = slotNo;
    }

    public String getPhotoCaption() {
        return photoCaption;
    }

    public void setPhotoCaption(String photoCaption) {
        this.photoCaption = photoCaption;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
