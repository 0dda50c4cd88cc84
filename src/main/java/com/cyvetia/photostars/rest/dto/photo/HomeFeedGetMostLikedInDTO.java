/*
 * Extends HomeFeedInDTO with a single Long, lastLikes, which is null until set.
 */
package com.cyvetia.photostars.rest.dto.photo;

public class HomeFeedGetMostLikedInDTO extends HomeFeedInDTO {
    private Long lastLikes;

    public Long getLastLikes() {
        return lastLikes;
    }

    public void setLastLikes(Long lastLikes) {
        this.lastLikes = lastLikes;
    }
}
