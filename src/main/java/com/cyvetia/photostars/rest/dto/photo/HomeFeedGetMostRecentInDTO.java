/*
 * Extends HomeFeedInDTO with lastDate, kept as a String with no date parsing or format check.
 */
package com.cyvetia.photostars.rest.dto.photo;

public class HomeFeedGetMostRecentInDTO extends HomeFeedInDTO {
    private String lastDate;

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }
}
