/*
 * Reply holding one existence flag; it is a primitive boolean, so a reply without the key reads as
 * false.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

public class FacebookCheckUserExistsOutDTO extends AbstractOutDTO {
    private boolean exists;

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }
}
