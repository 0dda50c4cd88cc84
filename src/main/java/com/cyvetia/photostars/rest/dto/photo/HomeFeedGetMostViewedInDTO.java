/*
 * Extends HomeFeedInDTO with a single Long, lastViews, which is null until set.
 */
package com.cyvetia.photostars.rest.dto.photo;

public class HomeFeedGetMostViewedInDTO extends HomeFeedInDTO {
    private Long lastViews;

    public Long getLastViews() {
        return lastViews;
    }

    public void setLastViews(Long lastViews) {
        this.lastViews = lastViews;
    }
}
