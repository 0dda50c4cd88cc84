/*
 * Describes one reply in a response: its id, text, insertion time and owner's name and avatar URL.
 * Only the text is transformed: setReplyText escapes it with Java string rules and getReplyText
 * unescapes it, so it reads back as it was set.
 */
package com.cyvetia.photostars.rest.dto.photo;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

import org.apache.commons.lang3.StringEscapeUtils;

public class ReplySingleOutDTO extends AbstractOutDTO {
    private Long replyID;
    /**
     * Holds the escaped text, e.g. a double quote is stored as a backslash followed by a quote. A
     * null text stays null.
     */
    private String replyText;
    private String insertedAt;
    private String ownerUsername;
    private String ownerAvatarURL;

    public Long getReplyID() {
        return replyID;
    }

    public void setReplyID(Long replyID) {
        this.replyID = replyID;
    }

    public String getReplyText() {
        return StringEscapeUtils.unescapeJava(replyText);
    }

    public void setReplyText(String replyText) {
        this.replyText = StringEscapeUtils.escapeJava(replyText);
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
