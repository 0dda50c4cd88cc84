/*
 * Reports the result of changing a profile's country as two strings: the country value and a
 * related URL. Both are stored as given, and nothing here enforces any link between them.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

public class MyProfileChangeCountryOutDTO extends AbstractOutDTO {
    private String country;
    private String countryURL;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryURL() {
        return countryURL;
    }

    public void setCountryURL(String countryURL) {
        this.countryURL = countryURL;
    }
}
