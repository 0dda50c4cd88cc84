/*
 * Describes one slot as its number, an empty flag and the photo it holds. Unlike the response
 * types around it, it does not extend AbstractOutDTO, and nothing here ties empty to whether photo
 * is null.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.photo.PhotoSingleOutDTO;

public class SlotSingleOutDTO {

    private Integer slotNo;
    private Boolean empty;
    private PhotoSingleOutDTO photo;

    public Integer getSlotNo() {
        return slotNo;
    }

    public void setSlotNo(Integer slotNo) {
        this.slotNo = slotNo;
    }

    public Boolean getEmpty() {
        return empty;
    }

    public void setEmpty(Boolean empty) {
        this.empty = empty;
    }

    public PhotoSingleOutDTO getPhoto() {
        return photo;
    }

    public void setPhoto(PhotoSingleOutDTO photo) {
        this.photo = photo;
    }
}
