/*
 * Request body holding a user's session pair and the details of one purchase.
 * AbstractWebServiceTask's mapper turns it into JSON through the getters, so each getter name
 * fixes a JSON key; for example, getOrderID gives "orderID". All fields are object types, so any
 * field left unset is written as JSON null.
 */
package com.cyvetia.photostars.rest.dto.finance;

import com.cyvetia.photostars.rest.dto.AbstractInDTO;

public class AddDonationPurchaseInDTO extends AbstractInDTO {
    /**
     * username and sessionToken travel together as the caller's identity in this body.
     */
    private String username;
    private String sessionToken;
    /**
     * Double, so the amount keeps any fraction the caller sets, and it is null when unset; no
     * range check is made here.
     */
    private Double amount;
    private String itemType;
    private String orderID;
    private String packageName;
    private String sku;
    /**
     * This and purchaseState are boxed and can stay null; nothing here checks their values.
     */
    private Long purchaseTime;
    private Integer purchaseState;
    private String developerPayload;
    private String token;
    /**
     * originalJson and signature are plain strings copied through untouched; this class never
     * parses or checks them.
     */
    private String originalJson;
    private String signature;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public Long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(Long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public Integer getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(Integer purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
