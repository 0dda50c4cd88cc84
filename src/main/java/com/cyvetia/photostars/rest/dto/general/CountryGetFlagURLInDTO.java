/*
 * Request body carrying one country name as the "countryName" JSON key; the name is not checked
 * here.
 */
package com.cyvetia.photostars.rest.dto.general;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class CountryGetFlagURLInDTO extends AbstractInDTO {
    private String countryName;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
