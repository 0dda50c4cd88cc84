/*
 * Wraps the list of per-user search results from a rest method.
 */
package com.cyvetia.photostars.rest.dto.general;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

import java.util.List;

public class SearchUsersOutDTO extends AbstractOutDTO {
    /**
     * Null until setUsers is called; the list is stored and returned by reference.
     */
    private List<SearchUsersSingleOutDTO> users;

    public List<SearchUsersSingleOutDTO> getUsers() {
        return users;
    }

    public void setUsers(List<SearchUsersSingleOutDTO> users) {
        this.users = users;
    }
}
