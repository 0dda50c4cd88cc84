/*
 * Describes all of a user's slots in one response: the list of SlotSingleOutDTO entries, a
 * nextSlotLimit value and the user's star count. The class stores these side by side; it does not
 * compare userStars with nextSlotLimit or check the slot count.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

import java.util.List;

public class SlotAllOutDTO extends AbstractOutDTO {
    private List<SlotSingleOutDTO> slots;
    private Long nextSlotLimit;
    private Long userStars;

    public List<SlotSingleOutDTO> getSlots() {
        return slots;
    }

    public void setSlots(List<SlotSingleOutDTO> slots) {
        this.slots = slots;
    }

    public Long getNextSlotLimit() {
        return nextSlotLimit;
    }

    public void setNextSlotLimit(Long nextSlotLimit) {
        this.nextSlotLimit = nextSlotLimit;
    }

    public Long getUserStars() {
        return userStars;
    }

    public void setUserStars(Long userStars) {
        this.userStars = userStars;
    }
}
