/*
 * Keeps one static list of supported countries, each with the store handlers searched there, built
 * on first use. Six countries each get an AmazonHandler for their region, and the United States
 * also gets an EbayHandler, giving seven handlers in all. checkPreference reads the saved store
 * choices for each country from SharedPreferences and marks each handler selected or not. It also
 * counts the selected handlers for getAvailableStoresCount, so it has to run before that count is
 * read.
 */
package com.melvomex.scanprice.Class;

import android.content.SharedPreferences;

import com.melvomex.scanprice.Handler.AmazonHandler;
import com.melvomex.scanprice.Handler.EbayHandler;
import com.melvomex.scanprice.Handler.StoreHandler;
import com.melvomex.scanprice.Settings.CountryData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SettingConfiguration {

    /**
     * Null until the first getConfiguration or checkPreference call builds it; the handlers inside
     * are shared, so selected flags set here are seen by every caller.
     */
    private static List<CountryData> countryList;
    private static int availableStoresCount;

    /**
     * Private so the class is used only through its static methods.
     */
    private SettingConfiguration() {
    }

    public static List<CountryData> getConfiguration() {
        if (countryList == null) {
            initializeConfiguration();
        }
        return countryList;
    }

    private static void initializeConfiguration() {
        countryList = new ArrayList<>();
        // France
        CountryData france = new CountryData(CountryData.CountryDef.FRANCE);
        StoreHandler amazonF = new AmazonHandler(france.getDefinition().getRegion());
        france.addStore(amazonF);
        countryList.add(france);
        // Germany
        CountryData germany = new CountryData(CountryData.CountryDef.GERMANY);
        StoreHandler amazonG = new AmazonHandler(germany.getDefinition().getRegion());
        germany.addStore(amazonG);
        countryList.add(germany);
        // Italy
        CountryData italy = new CountryData(CountryData.CountryDef.ITALY);
        StoreHandler amazonI = new AmazonHandler(italy.getDefinition().getRegion());
        italy.addStore(amazonI);
        countryList.add(italy);
        // Spain
        CountryData spain = new CountryData(CountryData.CountryDef.SPAIN);
        StoreHandler amazonS = new AmazonHandler(spain.getDefinition().getRegion());
        spain.addStore(amazonS);
        countryList.add(spain);
        // United Kingdom
        CountryData uk = new CountryData(CountryData.CountryDef.UNITED_KINGDOM);
        StoreHandler amazonUK = new AmazonHandler(uk.getDefinition().getRegion());
        uk.addStore(amazonUK);
        countryList.add(uk);
        // United States
        CountryData us = new CountryData(CountryData.CountryDef.UNITED_STATES);
        StoreHandler amazonUS = new AmazonHandler(us.getDefinition().getRegion());
        us.addStore(amazonUS);
        StoreHandler ebayUS = new EbayHandler(us.getDefinition().getRegion());
        us.addStore(ebayUS);
        countryList.add(us);
    }

    public static void checkPreference(SharedPreferences sp) {
        if (countryList == null) {
            initializeConfiguration();
        }
        // Reset first so repeated calls count only the current choices, not a running total.
        availableStoresCount = 0;
        Set<String> countrySet;
        for (CountryData cd : SettingConfiguration.getConfiguration()) {
            // A country with no saved set is skipped: its handlers keep whatever selected flag
            // they had and add nothing to the count.
            countrySet = sp.getStringSet(cd.getDefinition().getKey(), null);
            if (countrySet != null) {
                for (StoreHandler sh : cd.getStoreList()) {
                    // Example: a saved United States set holding only "Amazon" selects the
                    // AmazonHandler, whose key is "Amazon", and deselects any other US handler
                    // whose key isn't in the set.
                    if (countrySet.contains(sh.getKey())) {
                        sh.setSelected(true);
                        availableStoresCount++;
                    } else {
                        sh.setSelected(false);
                    }
                }
            }
        }
    }

    public static int getAvailableStoresCount() {
        return availableStoresCount;
    }
}
