/*
 * Collects a user's own profile in one response: name, avatar, country and flag, slot counts,
 * subscriber and subscription counts, stars, email, local and international ranks for stars and
 * subscribers, an ads setting and a Facebook link flag. Every field is a wrapper or reference
 * type, so each can be null when the producer leaves it unset. No accessor checks a value or
 * derives anything from another field.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

public class MyProfileGetAllInfoOutDTO extends AbstractOutDTO {
    private String username;
    private String avatarURL;
    private String country;
    private String countryFlagURL;
    /**
     * allSlots and activeSlots are independent Longs, and nothing here keeps activeSlots within
     * allSlots.
     */
    private Long allSlots;
    private Long activeSlots;
    private Long subscribers;
    private Long subscriptions;
    private Long stars;
    /**
     * Email appears here but not in UserProfileGetAllInfoOutDTO, which has no email field.
     */
    private String email;
    /**
     * The rank fields are stored as given; the class does not compute them from stars or
     * subscribers.
     */
    private Long starsInternationalRank;
    private Long starsLocalRank;

    private Long subscribersInternationalRank;
    private Long subscribersLocalRank;
    /**
     * These flags are Boolean rather than boolean, so null is possible as well as true and false.
     */
    private Boolean enableAdsSetting;
    private Boolean isLinkedWithFacebook;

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

    public String getCountryFlagURL() {
        return countryFlagURL;
    }

    public void setCountryFlagURL(String countryFlagURL) {
        this.countryFlagURL = countryFlagURL;
    }

    public Long getAllSlots() {
        return allSlots;
    }

    public void setAllSlots(Long allSlots) {
        this.allSlots = allSlots;
    }

    public Long getActiveSlots() {
        return activeSlots;
    }

    public void setActiveSlots(Long activeSlots) {
        this.activeSlots = activeSlots;
    }

    public Long getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(Long subscribers) {
        this.subscribers = subscribers;
    }

    public Long getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(Long subscriptions) {
        this.subscriptions = subscriptions;
    }

    public Long getStars() {
        return stars;
    }

    public void setStars(Long stars) {
        this.stars = stars;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Long getStarsInternationalRank() {
        return starsInternationalRank;
    }

    public void setStarsInternationalRank(Long starsInternationalRank) {
        this.starsInternationalRank = starsInternationalRank;
    }

    public Long getStarsLocalRank() {
        return starsLocalRank;
    }

    public void setStarsLocalRank(Long starsLocalRank) {
        this.starsLocalRank = starsLocalRank;
    }

    public Long getSubscribersInternationalRank() {
        return subscribersInternationalRank;
    }

    public void setSubscribersInternationalRank(Long subscribersInternationalRank) {
        this.subscribersInternationalRank = subscribersInternationalRank;
    }

    public Long getSubscribersLocalRank() {
        return subscribersLocalRank;
    }

    public void setSubscribersLocalRank(Long subscribersLocalRank) {
        this.subscribersLocalRank = subscribersLocalRank;
    }

    public Boolean getEnableAdsSetting() {
        return enableAdsSetting;
    }

    public void setEnableAdsSetting(Boolean enableAdsSetting) {
        this.enableAdsSetting = enableAdsSetting;
    }

    /**
     * The getter and setter are named with the Is prefix, so bean tools that use them see a
     * property called isLinkedWithFacebook, not linkedWithFacebook.
     */
    public Boolean getIsLinkedWithFacebook() {
        return isLinkedWithFacebook;
    }

    /**
     * The parameter name differs from the field name, so the assignment needs no this qualifier.
     */
    public void setIsLinkedWithFacebook(Boolean linkedWithFacebook) {
        isLinkedWithFacebook = linkedWithFacebook;
    }
}
