/*
 * Request body for a username search, with a result limit and a last-seen id.
 */
package com.cyvetia.photostars.rest.dto.general;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class SearchUsersInDTO extends AbstractInDTO {
    private String username;
    /**
     * limit and lastID are boxed, so leaving them unset sends JSON null; no bounds are enforced
     * here.
     */
    private Integer limit;
    private Long lastID;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Long getLastID() {
        return lastID;
    }

    public void setLastID(Long lastID) {
        this.lastID = lastID;
    }
}
