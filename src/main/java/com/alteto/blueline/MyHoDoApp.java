/*
 * Application class that owns the product list and cart shared by the app and sets up Google
 * Analytics. onCreate builds the static tracker, while getTracker lazily creates and caches one
 * tracker per TrackerName.
 */
package com.alteto.blueline;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.objects.HomePkg;

import java.util.ArrayList;
import java.util.HashMap;

public class MyHoDoApp extends Application{
	

    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    
	public static int GENERAL_TRACKER = 0; 
	public static String Base_Provider = "1009999998891756";
	public static int Provider_App = 1;
	
	public static int CARD_SCAN_HOSPITAL = 0,CARD_MY_WALLET = 0;
	
    private static final String 
    PROPERTY_ID = "UA-00000000-1";


    private ArrayList<HomePkg> myProducts = new ArrayList<HomePkg>();
    private ModelCart myCart = new ModelCart();
    

    
    public HomePkg getProducts(final int pPosition) {
        HomePkg aProduct;
        try{
        // An out-of-range position yields null instead of an exception.
        aProduct = this.myProducts.get(pPosition);
        } catch (Exception e){
        	aProduct = null;
        }
        return aProduct;
    }

    public void setProducts(final HomePkg Products) {
        this.myProducts.add(Products);
    }

    public ModelCart getCart() {
        return this.myCart;
    }
    
    public int getProductsArraylistSize(){
    	return this.myProducts.size();
    }

    @Override
    public void onCreate() {
    	analytics = GoogleAnalytics.getInstance(this);
        // Set dispatch period.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker(PROPERTY_ID);
        
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

	
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    public HashMap mTrackers = new HashMap();

    public synchronized Tracker getTracker(TrackerName trackerId) {
        // The first request for each TrackerName creates its tracker; later calls return the
        // cached one, and synchronized stops two threads creating duplicates.
        if (!mTrackers.containsKey(trackerId)) {

        	GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // APP_TRACKER gets a new tracker for PROPERTY_ID, separate from the static tracker;
            // GLOBAL_TRACKER and every other value are built from XML configs.
            Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics
                    .newTracker(PROPERTY_ID) : (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics
                    .newTracker(R.xml.global_tracker) : analytics
                    .newTracker(R.xml.ecommerce_tracker);
            mTrackers.put(trackerId, t);

        }
        return (Tracker) mTrackers.get(trackerId);
    }
}
