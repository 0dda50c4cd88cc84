/*
 * Carries the request parameters for fetching the replies to one comment: the comment id, a limit,
 * and a last date and last id pair. It mirrors GetCommentsInDTO with a comment id in place of the
 * photo id; values are stored unchecked and may be null.
 */
package com.cyvetia.photostars.rest.dto.photo;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class GetRepliesInDTO extends AbstractInDTO {
    private Long commentID;
    private Integer limit;
    private String lastDate;
    private Long lastID;

    public Long getCommentID() {
        return commentID;
    }

    public void setCommentID(Long commentID) {
        this.commentID = commentID;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public Long getLastID() {
        return lastID;
    }

    public void setLastID(Long lastID) {
        this.lastID = lastID;
    }
}
