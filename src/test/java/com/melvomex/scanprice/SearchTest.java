package com.melvomex.scanprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.melvomex.scanprice.Activities.AndroidXMLParsingActivity;
import com.melvomex.scanprice.Handler.DatabaseHandler;
import com.melvomex.scanprice.Settings.CountryData.CountryDef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void startStores() throws Exception {
        Stores.start();
    }

    /** The history rows, newest first, as "id|format|title". */
    private static String history() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        Cursor c = db.getRecentProductList();
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getString(2)).append('\n');
        }
        c.close();
        db.close();
        return rows.toString();
    }

    private static AndroidXMLParsingActivity searchAndWait(ActivityController<AndroidXMLParsingActivity> controller) throws Exception {
        AndroidXMLParsingActivity activity = controller.setup().get();
        Stores.waitFor(() -> activity.getStoreAvailable() == 0);
        return activity;
    }

    @Test
    public void barcodeSearchMergesEveryStoreInProductOrderAndRecordsHistory() throws Exception {
        Stores.select(CountryDef.FRANCE, CountryDef.UNITED_KINGDOM, CountryDef.UNITED_STATES);
        AndroidXMLParsingActivity activity = searchAndWait(
                Robolectric.buildActivity(AndroidXMLParsingActivity.class, Stores.barcodeSearch("4006381333931", "EAN")));

        String name = "Stabilo Boss Original Highlighter";
        assertEquals(Arrays.asList("$12.75 US Ebay " + name, "$13.49 US Amazon " + name,
                "\u20AC12,90 FR Amazon " + name, "\u00A310.49 UK Amazon " + name),
                Stores.rows((ListView) activity.findViewById(R.id.product_list)));
        assertEquals("4006381333931|EAN|" + name + "\n", history());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void keywordSearchKeepsEachAmazonItemsOwnPricesAfterRecreation() throws Exception {
        Stores.select(CountryDef.UNITED_STATES);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidXMLParsingActivity.class)
                .putExtra("TYPESEARCH", 2).putExtra("KEYWORDS", "Desk Lamp");
        ActivityController<AndroidXMLParsingActivity> controller = Robolectric.buildActivity(AndroidXMLParsingActivity.class, intent);
        AndroidXMLParsingActivity activity = searchAndWait(controller);
        List<String> expected = Arrays.asList("$25.00 US Amazon Desk Lamp LED",
                "$27.50 US Amazon Desk Lamp Classic", "$28.40 US Ebay Desk Lamp Classic");
        assertEquals(expected, Stores.rows((ListView) activity.findViewById(R.id.product_list)));
        assertTrue(history().startsWith("Desk Lamp|KEYWORDS|Desk Lamp "));

        // the phone turned: the new screen searches again
        AndroidXMLParsingActivity recreated = controller.recreate().get();
        Stores.waitFor(() -> recreated.getStoreAvailable() == 0);
        assertEquals(expected, Stores.rows((ListView) recreated.findViewById(R.id.product_list)));
    }

    @Test
    public void searchThatNothingMatchesShowsNotFoundAndRecordsEmptyTitle() throws Exception {
        Stores.select(CountryDef.GERMANY, CountryDef.UNITED_STATES);
        AndroidXMLParsingActivity activity = searchAndWait(
                Robolectric.buildActivity(AndroidXMLParsingActivity.class, Stores.barcodeSearch("9780000000002", "EAN")));

        assertEquals(0, ((ListView) activity.findViewById(R.id.product_list)).getCount());
        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notFound.isShowing());
        assertEquals(activity.getString(R.string.result_not_found), shadowOf(notFound).getTitle().toString());
        assertEquals("9780000000002|EAN|\n", history());
    }

    @Test
    public void noStoreSelectedShowsNotFoundAtOnce() throws Exception {
        Stores.select();
        AndroidXMLParsingActivity activity = Robolectric.buildActivity(AndroidXMLParsingActivity.class,
                new Intent().putExtra("TYPESEARCH", 2).putExtra("KEYWORDS", "lamp")).setup().get();

        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notFound.isShowing());
        assertEquals(activity.getString(R.string.result_not_found), shadowOf(notFound).getTitle().toString());
        assertEquals("lamp|KEYWORDS|\n", history());
    }
}
