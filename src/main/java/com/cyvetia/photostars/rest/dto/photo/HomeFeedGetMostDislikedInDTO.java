/*
 * Extends HomeFeedInDTO with a single Long, lastDislikes, which is null until set.
 */
package com.cyvetia.photostars.rest.dto.photo;

public class HomeFeedGetMostDislikedInDTO extends HomeFeedInDTO {
    private Long lastDislikes;

    public Long getLastDislikes() {
        return lastDislikes;
    }

    public void setLastDislikes(Long lastDislikes) {
        this.lastDislikes = lastDislikes;
    }
}
