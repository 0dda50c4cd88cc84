package org.sufficientlysecure.donations.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the in-app billing helper (Google Play billing). There is no billing service: setup
 * succeeds, but every purchase fails unpaid, unless a test has called approveNextPurchaseForTest,
 * which lets exactly the next purchase succeed. Only purchases made by this helper can be consumed.
 * Results arrive on the main thread after the call returns. The licence key is not used.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static final String TAG = "IabHelper";

	private static boolean approveNextPurchase;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Tokens of the purchases this helper made and which are not consumed yet. */
	private final Set<String> ownedTokens = new HashSet<String>();
	private boolean debugLog;
	private boolean disposed;

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: lets exactly the next launchPurchaseFlow (of any helper) succeed. */
	public static synchronized void approveNextPurchaseForTest() {
		approveNextPurchase = true;
	}

	private static synchronized boolean takePurchaseApproval() {
		boolean approved = approveNextPurchase;
		approveNextPurchase = false;
		return approved;
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		// This stub does no setup, dispose or busy check. The sample IabHelper throws
		// IllegalStateException when it is called before setup, after dispose, or while another
		// async operation is running.
		if (!takePurchaseApproval()) {
			logDebug("Purchase of " + sku + " not completed");
			deliver(new Runnable() {
				@Override
				public void run() {
					listener.onIabPurchaseFinished(new IabResult(false,
							"Purchase not completed: no billing service on this device"), null);
				}
			});
			return;
		}
		String orderId = UUID.randomUUID().toString();
		String packageName = activity.getPackageName();
		long purchaseTime = System.currentTimeMillis();
		String token = UUID.randomUUID().toString();
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", orderId);
			json.put("packageName", packageName);
			json.put("productId", sku);
			json.put("purchaseTime", purchaseTime);
			json.put("purchaseState", 0);
			json.put("developerPayload", extraData);
			json.put("purchaseToken", token);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// The signature is left empty. Real purchases carry a Google Play signature over the JSON,
		// which the sample helper checks against the licence key.
		final Purchase purchase = new Purchase(itemType, orderId, packageName, sku, purchaseTime, 0,
				extraData, token, json.toString(), "");
		ownedTokens.add(token);
		logDebug("Purchase of " + sku + " approved, order " + orderId);
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(true, "Success"), purchase);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean owned = purchase != null && ownedTokens.remove(purchase.getToken());
		logDebug("Consume " + (owned ? "succeeded" : "failed: item not owned"));
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase,
						owned ? new IabResult(true, "Successful consume") : new IabResult(false, "Item not owned"));
			}
		});
	}

	/** The stand-in starts no billing activity, so no activity result is its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** After dispose no further results are delivered. */
	public void dispose() {
		disposed = true;
		ownedTokens.clear();
	}

	private void deliver(final Runnable result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed) {
					result.run();
				}
			}
		});
	}

	private void logDebug(String message) {
		if (debugLog) {
			Log.d(TAG, message);
		}
	}
}
