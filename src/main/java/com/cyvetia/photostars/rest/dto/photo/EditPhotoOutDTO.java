/*
 * Returns the outcome of a photo edit as a result string plus the new caption. The caption is kept
 * Java-escaped inside the object and unescaped when read through getNewCaption, so it reads back
 * as it was set.
 */
package com.cyvetia.photostars.rest.dto.photo;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;

import org.apache.commons.lang3.StringEscapeUtils;

public class EditPhotoOutDTO extends AbstractOutDTO {
    private String newCaption;
    private String result;

    public String getNewCaption() {
        return StringEscapeUtils.unescapeJava(newCaption);
    }

    public void setNewCaption(String newCaption) {
        this.newCaption = StringEscapeUtils.escapeJava(newCaption);
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
