/*
 * Holds one purchase's details as fixed values read through getters.
 */
package org.sufficientlysecure.donations.google.util;

/**
 * Stand-in for the in-app billing helper's Purchase: the details of one completed purchase. The
 * stand-in signs nothing, so the signature is empty.
 */
public class Purchase {

	private final String itemType;
	private final String orderId;
	private final String packageName;
	private final String sku;
	private final long purchaseTime;
	private final int purchaseState;
	private final String developerPayload;
	private final String token;
	private final String originalJson;
	private final String signature;

	/**
	 * Fields are taken as given rather than parsed from the purchase JSON, so they need not agree
	 * with originalJson.
	 */
	Purchase(String itemType, String orderId, String packageName, String sku, long purchaseTime,
			int purchaseState, String developerPayload, String token, String originalJson, String signature) {
		this.itemType = itemType;
		this.orderId = orderId;
		this.packageName = packageName;
		this.sku = sku;
		this.purchaseTime = purchaseTime;
		this.purchaseState = purchaseState;
		this.developerPayload = developerPayload;
		this.token = token;
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSku() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
