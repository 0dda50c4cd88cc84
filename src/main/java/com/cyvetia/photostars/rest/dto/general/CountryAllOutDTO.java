/*
 * Response holding the list of country names read from the reply's "countries" array.
 */
package com.cyvetia.photostars.rest.dto.general;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

import java.util.List;

public class CountryAllOutDTO extends AbstractOutDTO {
    /**
     * Null when the key is absent.
     */
    private List<String> countries;

    public List<String> getCountries() {
        return countries;
    }

    public void setCountries(List<String> countries) {
        this.countries = countries;
    }
}
