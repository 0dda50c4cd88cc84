/*
 * Describes one comment in a response: its id, reply count, text, insertion time and owner's name
 * and avatar URL. Only the text is transformed: setCommentText stores it Java-escaped and
 * getCommentText unescapes it. A value set and then read back through the accessors therefore
 * comes out unchanged.
 */
package com.cyvetia.photostars.rest.dto.photo;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

import org.apache.commons.lang3.StringEscapeUtils;

public class CommentSingleOutDTO extends AbstractOutDTO {
    private Long commentID;
    private Long replies;
    /**
     * Holds the escaped form, e.g. a line break is stored as a backslash followed by n, so
     * anything reading the field directly sees that form.
     */
    private String commentText;
    private String insertedAt;
    private String ownerUsername;
    private String ownerAvatarURL;

    public Long getCommentID() {
        return commentID;
    }

    public void setCommentID(Long commentID) {
        this.commentID = commentID;
    }

    public Long getReplies() {
        return replies;
    }

    public void setReplies(Long replies) {
        this.replies = replies;
    }

    public String getCommentText() {
        return StringEscapeUtils.unescapeJava(commentText);
    }

    public void setCommentText(String commentText) {
        // A null text stays null, since escapeJava and unescapeJava return null for null input.
        this.commentText = StringEscapeUtils.escapeJava(commentText);
    }

    public String getInsertedAt() {
        return insertedAt;
    }

    public void setInsertedAt(String insertedAt) {
        this.insertedAt = insertedAt;
    }

    public String getOwnerUsername() {
        return ownerUsername;
    }

    public void setOwnerUsername(String ownerUsername) {
        this.ownerUsername = ownerUsername;
    }

    public String getOwnerAvatarURL() {
        return ownerAvatarURL;
    }

    public void setOwnerAvatarURL(String ownerAvatarURL) {
        this.ownerAvatarURL = ownerAvatarURL;
    }
}
