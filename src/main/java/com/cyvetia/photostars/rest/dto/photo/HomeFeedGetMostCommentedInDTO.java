/*
 * Extends HomeFeedInDTO with one extra value, lastComments, a Long count that stays null when it
 * is not set.
 */
package com.cyvetia.photostars.rest.dto.photo;

public class HomeFeedGetMostCommentedInDTO extends HomeFeedInDTO {
    private Long lastComments;

    public Long getLastComments() {
        return lastComments;
    }

    public void setLastComments(Long lastComments) {
        this.lastComments = lastComments;
    }
}
