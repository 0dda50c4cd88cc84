/*
 * One row of a rankings answer: a user's id, name, avatar URL and country, plus four counters.
 * Every number is a boxed Long, so a counter the answer leaves out reads as null rather than 0.
 * Arithmetic on it unboxes and throws NullPointerException.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

public class UserRankingSingleOutDTO extends AbstractOutDTO {
    private Long userID;
    private String username;
    private String avatarURL;
    private String country;
    /**
     * No relation between activeSlots and allSlots is enforced here; each is set on its own.
     */
    private Long activeSlots;
    private Long allSlots;
    private Long subscribers;
    private Long stars;

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Long getActiveSlots() {
        return activeSlots;
    }

    public void setActiveSlots(Long activeSlots) {
        this.activeSlots = activeSlots;
    }

    public Long getAllSlots() {
        return allSlots;
    }

    public void setAllSlots(Long allSlots) {
        this.allSlots = allSlots;
    }

    public Long getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(Long subscribers) {
        this.subscribers = subscribers;
    }

    public Long getStars() {
        return stars;
    }

    public void setStars(Long stars) {
        this.stars = stars;
    }
}
