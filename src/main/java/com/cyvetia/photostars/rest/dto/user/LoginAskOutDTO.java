/*
 * Password sign-in reply: a session token, a country and an ads setting; unlike
 * FacebookLoginOutDTO, it holds no username.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

public class LoginAskOutDTO extends AbstractOutDTO {
    private String sessionToken;
    private String country;
    /**
     * Boolean, so an absent key leaves null; check before unboxing.
     */
    private Boolean enableAdsSetting;

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Boolean getEnableAdsSetting() {
        return enableAdsSetting;
    }

    public void setEnableAdsSetting(Boolean enableAdsSetting) {
        this.enableAdsSetting = enableAdsSetting;
    }
}
