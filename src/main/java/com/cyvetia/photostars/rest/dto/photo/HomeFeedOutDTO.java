/*
 * Wraps a list of PhotoFeedSingleOutDTO entries as a home feed response. The list is held by
 * reference and may be null.
 */
package com.cyvetia.photostars.rest.dto.photo;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

import java.util.List;

public class HomeFeedOutDTO extends AbstractOutDTO {
    private List<PhotoFeedSingleOutDTO> feeds;

    public List<PhotoFeedSingleOutDTO> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<PhotoFeedSingleOutDTO> feeds) {
        this.feeds = feeds;
    }
}
