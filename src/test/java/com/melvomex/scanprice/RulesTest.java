package com.melvomex.scanprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvomex.scanprice.Class.Product;
import com.melvomex.scanprice.Class.SettingConfiguration;
import com.melvomex.scanprice.Handler.StoreHandler;
import com.melvomex.scanprice.Libraries.AmazonSignedRequetsHelper;
import com.melvomex.scanprice.Libraries.XMLParser;
import com.melvomex.scanprice.Settings.CountryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static List<String> sortedPrices(String... prices) {
        List<Product> products = new ArrayList<Product>();
        for (String price : prices) {
            products.add(new Product("", price, "", price));
        }
        Collections.sort(products);
        List<String> names = new ArrayList<String>();
        for (Product p : products) {
            names.add(p.getName());
        }
        return names;
    }

    @Test
    public void productsSortByAmountWithinACurrencyThenDollarsEurosPounds() {
        assertEquals(Arrays.asList("$2.19", "$12.75", "$13.49"), sortedPrices("$13.49", "$2.19", "$12.75"));
        assertEquals(Arrays.asList("\u20AC9,50", "\u20AC12,90"), sortedPrices("\u20AC12,90", "\u20AC9,50"));
        assertEquals(Arrays.asList("$5.00", "\u20AC1,00", "\u00A31.00"), sortedPrices("\u00A31.00", "\u20AC1,00", "$5.00"));
        // thousands separators as the stores format them
        assertEquals(Arrays.asList("$999.00", "$1,299.00"), sortedPrices("$1,299.00", "$999.00"));
        assertEquals(Arrays.asList("\u20AC999,00", "\u20AC1.299,00"), sortedPrices("\u20AC1.299,00", "\u20AC999,00"));
    }

    @Test
    public void signatureForAFixedTimeMatchesOneWorkedOutWithOpenssl() throws Exception {
        AmazonSignedRequetsHelper helper = new AmazonSignedRequetsHelper() {
            @Override
            protected String timestamp() {
                return "2014-08-18T12:00:00Z";
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("Operation", "ItemLookup");
        params.put("ResponseGroup", "Medium,Offers");
        params.put("ItemId", "4006381333931");
        params.put("IdType", "EAN");
        params.put("Service", "AWSECommerceService");
        params.put("Version", "2013-08-01");
        // printf 'GET\nwebservices.amazon.fr\n/onca/xml\n<query>' | openssl dgst -sha256 -hmac YOUR_AWS_SECRET_KEY -binary | base64
        assertEquals("https://webservices.amazon.fr/onca/xml?AWSAccessKeyId=YOUR_AWS_ACCESS_KEY_ID&IdType=EAN"
                + "&ItemId=4006381333931&Operation=ItemLookup&ResponseGroup=Medium%2COffers&Service=AWSECommerceService"
                + "&Timestamp=2014-08-18T12%3A00%3A00Z&Version=2013-08-01"
                + "&Signature=LcUyAWue%2FSlrcu%2BQB6IX5mrx51yxRThE2Jf7JVjKxn8%3D", helper.sign(params, "fr"));
    }

    @Test
    public void xmlParserGivesTheFirstTagsTextOrEmpty() {
        XMLParser parser = new XMLParser();
        Element item = (Element) parser.getDomElement("<Items><Item><Title>Lamp</Title><Price><FormattedPrice>$1.00</FormattedPrice></Price>"
                + "<FormattedPrice>$2.00</FormattedPrice></Item></Items>").getElementsByTagName("Item").item(0);
        assertEquals("Lamp", parser.getValue(item, "Title"));
        assertEquals("$1.00", parser.getValue(item, "FormattedPrice"));
        assertEquals("", parser.getValue(item, "OfferListing"));
    }

    @Test
    public void selectedStoresAreCountedFromSavedCountriesOnly() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putStringSet(CountryData.CountryDef.FRANCE.getKey(), new HashSet<String>(Arrays.asList("Amazon")))
                .putStringSet(CountryData.CountryDef.UNITED_STATES.getKey(), new HashSet<String>(Arrays.asList("Ebay")))
                .putStringSet(CountryData.CountryDef.UNITED_KINGDOM.getKey(), new HashSet<String>()).commit();
        SettingConfiguration.checkPreference(prefs);

        assertEquals(2, SettingConfiguration.getAvailableStoresCount());
        List<StoreHandler> us = SettingConfiguration.getConfiguration().get(5).getStoreList();
        assertFalse(us.get(0).isSelected());
        assertTrue(us.get(1).isSelected());
    }
}
