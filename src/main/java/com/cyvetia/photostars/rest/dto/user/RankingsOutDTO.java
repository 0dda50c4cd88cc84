/*
 * Wraps a rankings response as a list of UserRankingSingleOutDTO entries. The list is held by
 * reference and is null until set.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

import java.util.List;

public class RankingsOutDTO extends AbstractOutDTO {
    private List<UserRankingSingleOutDTO> rankings;

    public List<UserRankingSingleOutDTO> getRankings() {
        return rankings;
    }

    public void setRankings(List<UserRankingSingleOutDTO> rankings) {
        this.rankings = rankings;
    }
}
