/*
 * Answers a reply request with the id of the comment it refers to and the list of
 * ReplySingleOutDTO entries. The list is stored and returned by reference.
 */
package com.cyvetia.photostars.rest.dto.photo;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

import java.util.List;

public class GetRepliesOutDTO extends AbstractOutDTO {
    private Long commentID;
    private List<ReplySingleOutDTO> replies;

    public Long getCommentID() {
        return commentID;
    }

    public void setCommentID(Long commentID) {
        this.commentID = commentID;
    }

    public List<ReplySingleOutDTO> getReplies() {
        return replies;
    }

    public void setReplies(List<ReplySingleOutDTO> replies) {
        this.replies = replies;
    }
}
