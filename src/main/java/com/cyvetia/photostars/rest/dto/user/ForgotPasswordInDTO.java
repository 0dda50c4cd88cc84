/*
 * Request body carrying only an email address, sent as the "email" JSON key without validation.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class ForgotPasswordInDTO extends AbstractInDTO {
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
