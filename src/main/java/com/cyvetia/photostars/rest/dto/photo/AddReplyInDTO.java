/*
 * Request body for a reply: it names the target comment by commentID rather than a photo, next to
 * the session pair and the reply text.
 */
package com.cyvetia.photostars.rest.dto.photo;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class AddReplyInDTO extends AbstractInDTO {
    private String username;
    private String sessionToken;
    /**
     * Boxed, so an unset id is sent as JSON null rather than 0.
     */
    private Long commentID;
    /**
     * The text is sent as set; empty or null text is not rejected here.
     */
    private String replyText;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public Long getCommentID() {
        return commentID;
    }

    public void setCommentID(Long commentID) {
        this.commentID = commentID;
    }

    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }
}
