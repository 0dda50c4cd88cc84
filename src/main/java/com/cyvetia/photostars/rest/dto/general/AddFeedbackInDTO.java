/*
 * POST body naming the user by username and session token, plus free feedback text; every field is
 * sent as given.
 */
package com.cyvetia.photostars.rest.dto.general;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class AddFeedbackInDTO extends AbstractInDTO {
    private String username;
    private String sessionToken;
    /**
     * No length or emptiness check is made here; a null text is serialized as JSON null.
     */
    private String feedbackText;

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

    public String getFeedbackText() {
        return feedbackText;
    }

    public void setFeedbackText(String feedbackText) {
        this.feedbackText = feedbackText;
    }
}
