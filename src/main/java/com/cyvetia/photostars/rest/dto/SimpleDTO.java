/*
 * Out-DTO holding a single string read from the reply's "result" key.
 */
package com.cyvetia.photostars.rest.dto;

public class SimpleDTO extends AbstractOutDTO {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
