package com.melvomex.scanprice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.melvomex.scanprice.Activities.AndroidXMLParsingActivity;
import com.melvomex.scanprice.Class.Product;
import com.melvomex.scanprice.Settings.CountryData;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StoreServer;

/**
 * What the tests share: the stores' stand-in, the store selection, and waiting for the stores.
 */
public final class Stores {

    /**
     * Static, so one server serves every test in the JVM. It is started once and never stopped
     * here.
     */
    private static StoreServer server;

    private Stores() {
    }

    /** Starts the stand-in once, on a free port, and points the app at it. */
    public static void start() throws IOException {
        if (server == null) {
            server = StoreServer.start(0);
        }
        // Set on every call, so the app finds the server even after a test clears the property.
        // Port 0 at start gives a free port, read back from port().
        System.setProperty("scanprice.stores", "http://127.0.0.1:" + server.port());
    }

    /** Saves every country's choice: all its stores for the countries given, none for the others. */
    public static void select(CountryData.CountryDef... countries) {
        List<CountryData.CountryDef> chosen = Arrays.asList(countries);
        Context context = RuntimeEnvironment.getApplication();
        // Every country is written, not just the chosen ones. This overwrites any choice left by
        // an earlier test, and unchosen countries get an empty set.
        for (CountryData.CountryDef country : CountryData.CountryDef.values()) {
            HashSet<String> stores = new HashSet<String>();
            if (chosen.contains(country)) {
                stores.add("Amazon");
                // Only the United States gets Ebay; every chosen country gets Amazon.
                if (country == CountryData.CountryDef.UNITED_STATES) {
                    stores.add("Ebay");
                }
            }
            // commit() writes synchronously, so the activity reads the new choice as soon as it
            // starts.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(country.getKey(), stores).commit();
        }
    }

    public static Intent barcodeSearch(String code, String format) {
        return new Intent(RuntimeEnvironment.getApplication(), AndroidXMLParsingActivity.class)
                .putExtra("TYPESEARCH", 1).putExtra("CONTENT", code).putExtra("FORMAT", format);
    }

    /** Runs the main looper until condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop makes 500 tries with a 20 ms sleep each, about ten seconds plus idle time.
        // idle() runs the tasks posted to the paused main looper, which is how answers from the
        // stores reach the list.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for the stores");
    }

    /** Each row of the results list as "price region store name". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // This cast assumes the adapter holds only Product items; any other item throws
            // ClassCastException.
            Product p = (Product) list.getAdapter().getItem(i);
            rows.add(p.getPrice() + " " + p.getRegion() + " " + p.getIncoming() + " " + p.getName());
        }
        return rows;
    }
}
