/*
 * Carries a single country flag URL string as a rest response, with a plain getter and setter and
 * no checks.
 */
package com.cyvetia.photostars.rest.dto.general;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

public class CountryGetFlagURLOutDTO extends AbstractOutDTO {
    private String countryFlagURL;

    public String getCountryFlagURL() {
        return countryFlagURL;
    }

    public void setCountryFlagURL(String countryFlagURL) {
        this.countryFlagURL = countryFlagURL;
    }
}
