/*
 * Request bean for a rankings query: an optional country, a page size, a subscriptions-only flag,
 * the caller's username and token, and a last id. Boxed types let every field stay null, so an
 * unset value stays distinct from 0 or false.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class RankingsInDTO extends AbstractInDTO {
    private String country;
    private Integer limit;
    /**
     * Unboxing this into a plain boolean while it is still null throws NullPointerException, so
     * readers must test for null first.
     */
    private Boolean onlySubscriptions;
    private String username;
    private String sessionToken;
    /**
     * Boxed so that "no value" (null) stays separate from every real id, 0 included.
     */
    private Long lastID;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Boolean getOnlySubscriptions() {
        return onlySubscriptions;
    }

    public void setOnlySubscriptions(Boolean onlySubscriptions) {
        this.onlySubscriptions = onlySubscriptions;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public Long getLastID() {
        return lastID;
    }

    public void setLastID(Long lastID) {
        this.lastID = lastID;
    }
}
