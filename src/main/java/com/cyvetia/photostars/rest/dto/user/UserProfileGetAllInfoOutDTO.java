/*
 * Collects another user's public profile in one response: name, avatar, country and flag, slot
 * counts, subscriber and subscription counts, stars, local and international ranks, a list of
 * photos and whether a subscription exists. It parallels MyProfileGetAllInfoOutDTO but has no
 * email, ads or Facebook fields, and adds photos and subscriptionExists. All fields are wrapper or
 * reference types and may be null when unset.
 */
package com.cyvetia.photostars.rest.dto.user;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.photo.PhotoSingleOutDTO;

import java.util.List;

public class UserProfileGetAllInfoOutDTO extends AbstractOutDTO {
    private String username;
    private String avatarURL;
    private String country;
    private String countryFlagURL;
    /**
     * allSlots and activeSlots are separate Longs, with no check that one bounds the other.
     */
    private Long allSlots;
    private Long activeSlots;
    private Long subscribers;
    private Long subscriptions;
    private Long stars;
    /**
     * The four rank fields are passed through unchanged; no ordering or range is enforced here.
     */
    private Long starsInternationalRank;
    private Long starsLocalRank;
    private Long subscribersInternationalRank;
    private Long subscribersLocalRank;
    /**
     * The photo list is stored and returned by reference, so changes made through either side show
     * in the other.
     */
    private List<PhotoSingleOutDTO> photos;
    /**
     * The value is set as given; the class does not derive it from subscribers or subscriptions.
     */
    private Boolean subscriptionExists;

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

    /**
     * getStars and setStars come after the rank accessors, but they read and write the stars field
     * declared with the counts.
     */
    public Long getStars() {
        return stars;
    }

    public void setStars(Long stars) {
        this.stars = stars;
    }

    public List<PhotoSingleOutDTO> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoSingleOutDTO> photos) {
        this.photos = photos;
    }

    public Boolean getSubscriptionExists() {
        return subscriptionExists;
    }

    public void setSubscriptionExists(Boolean subscriptionExists) {
        this.subscriptionExists = subscriptionExists;
    }
}
