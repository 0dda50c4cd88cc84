/*
 * Answers a comment request with the id of the photo it refers to and the list of comment entries.
 * Each entry is a CommentSingleOutDTO, whose text is escaped internally.
 */
package com.cyvetia.photostars.rest.dto.photo;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

import java.util.List;

public class GetCommentsOutDTO extends AbstractOutDTO {
    private Long photoID;
    private List<CommentSingleOutDTO> comments;

    public Long getPhotoID() {
        return photoID;
    }

    public void setPhotoID(Long photoID) {
        this.photoID = photoID;
    }

    public List<CommentSingleOutDTO> getComments() {
        return comments;
    }

    public void setComments(List<CommentSingleOutDTO> comments) {
        this.comments = comments;
    }
}
