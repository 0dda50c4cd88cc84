/*
 * Extends RankingsInDTO with a single Long, lastStars, which is null until set.
 */
package com.cyvetia.photostars.rest.dto.user;

public class RankingsGetMostStarsInDTO extends RankingsInDTO {
    private Long lastStars;

    public Long getLastStars() {
        return lastStars;
    }

    public void setLastStars(Long lastStars) {
        this.lastStars = lastStars;
    }
}
