/*
 * Response bean carrying back one email string, null until set, with no checks of its own.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

public class MyProfileChangeEmailOutDTO extends AbstractOutDTO {
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
