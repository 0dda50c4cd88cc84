/*
 * Extends RankingsInDTO with a single Long, lastSubscribers, which stays null until the setter is
 * called.
 */
package com.cyvetia.photostars.rest.dto.user;

public class RankingsGetMostSubscribersInDTO extends RankingsInDTO {

    private Long lastSubscribers;

    public Long getLastSubscribers() {
        return lastSubscribers;
    }

    public void setLastSubscribers(Long lastSubscribers) {
        this.lastSubscribers = lastSubscribers;
    }
}
