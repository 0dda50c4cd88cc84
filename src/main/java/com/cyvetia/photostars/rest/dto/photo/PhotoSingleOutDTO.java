/*
 * One photo as returned by the server: its id, URL, caption, creation time, four counters and four
 * per-viewer flags, all filled by Jackson through the setters.
 */
package com.cyvetia.photostars.rest.dto.photo;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

public class PhotoSingleOutDTO extends AbstractOutDTO {
    private Long photoID;
    /**
     * photoURL is a plain string; it is not validated here.
     */
    private String photoURL;
    private String photoCaption;
    /**
     * insertedAt stays a raw string; any date parsing is left to the caller.
     */
    private String insertedAt;
    /**
     * The counters are boxed Long, so a missing key leaves null, and unboxing it throws
     * NullPointerException.
     */
    private Long likes;
    private Long dislikes;
    private Long views;
    private Long comments;
    /**
     * The flags are Boolean, so each has three states: true, false, and null when the reply omits
     * the key.
     */
    private Boolean isLiked;
    private Boolean isDisliked;
    private Boolean isReported;
    private Boolean isBookmarked;

    public Long getPhotoID() {
        return photoID;
    }

    public void setPhotoID(Long photoID) {
        this.photoID = photoID;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getPhotoCaption() {
        return photoCaption;
    }

    public void setPhotoCaption(String photoCaption) {
        this.photoCaption = photoCaption;
    }

    public String getInsertedAt() {
        return insertedAt;
    }

    public void setInsertedAt(String insertedAt) {
        this.insertedAt = insertedAt;
    }

    public Long getLikes() {
        return likes;
    }

    public void setLikes(Long likes) {
        this.likes = likes;
    }

    public Long getDislikes() {
        return dislikes;
    }

    public void setDislikes(Long dislikes) {
        this.dislikes = dislikes;
    }

    public Long getViews() {
        return views;
    }

    public void setViews(Long views) {
        this.views = views;
    }

    public Long getComments() {
        return comments;
    }

    public void setComments(Long comments) {
        this.comments = comments;
    }

    /**
     * The getter and setter names keep the Is prefix, so the JSON key is "isLiked", not "liked";
     * the same holds for the other three flags.
     */
    public Boolean getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(Boolean isLiked) {
        this.isLiked = isLiked;
    }

    public Boolean getIsDisliked() {
        return isDisliked;
    }

    public void setIsDisliked(Boolean isDisliked) {
        this.isDisliked = isDisliked;
    }

    public Boolean getIsReported() {
        return isReported;
    }

    public void setIsReported(Boolean isReported) {
        this.isReported = isReported;
    }

    public Boolean getIsBookmarked() {
        return isBookmarked;
    }

    public void setIsBookmarked(Boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }
}
