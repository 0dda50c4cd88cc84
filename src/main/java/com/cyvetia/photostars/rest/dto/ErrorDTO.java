/*
 * Carries the message that AbstractWebServiceTask hands to handleError, whether it came from the
 * server or was set locally.
 */
package com.cyvetia.photostars.rest.dto;

public class ErrorDTO extends AbstractOutDTO {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
