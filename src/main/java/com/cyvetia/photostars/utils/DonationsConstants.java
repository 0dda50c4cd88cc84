/*
 * Two parallel tables of four product ids each, one for release and one for debug. A position
 * chosen from a spinner indexes either table the same way.
 */
package com.cyvetia.photostars.utils;

/**
 * In-app product ids, by position with the spinner arrays donation_google_catalog_values and
 * donation_google_catalog_values_debug (amounts 1, 2, 5, 10).
 */
public class DonationsConstants {

    public static final String[] GOOGLE_CATALOG = new String[] {
            "photostars.donation.1", "photostars.donation.2", "photostars.donation.5", "photostars.donation.10" };

    /**
     * Must keep the same length and order as GOOGLE_CATALOG, since both are read by one shared
     * position.
     */
    public static final String[] GOOGLE_CATALOG_DEBUG = new String[] {
            "android.test.purchased", "android.test.canceled", "android.test.refunded", "android.test.item_unavailable" };

}
