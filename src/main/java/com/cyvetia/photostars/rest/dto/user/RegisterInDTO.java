/*
 * Request bean with the username, email and password of a new account. Its keys match the map
 * AppTestSupport.createAccount posts to user/register, where the password goes as a SHA-1 hex
 * hash.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class RegisterInDTO extends AbstractInDTO {
    private String username;
    private String email;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
