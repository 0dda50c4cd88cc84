/*
 * Request body that picks a photo by the user's slotNo, not by photo id, next to the session pair.
 */
package com.cyvetia.photostars.rest.dto.photo;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class DeletePhotoInDTO extends AbstractInDTO {
    private String username;
    private String sessionToken;
    /**
     * Boxed, so leaving it unset sends JSON null; no range check is made here.
     */
    private Integer slotNo;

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
}
