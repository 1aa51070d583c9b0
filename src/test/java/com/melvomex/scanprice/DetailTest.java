package com.melvomex.scanprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvomex.scanprice.Activities.AndroidXMLParsingActivity;
import com.melvomex.scanprice.Activities.SingleMenuItemActivity;
import com.melvomex.scanprice.Settings.CountryData.CountryDef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    private AndroidXMLParsingActivity results;

    @Before
    public void searchTheUnitedStates() throws Exception {
        Stores.start();
        Stores.select(CountryDef.UNITED_STATES);
        results = Robolectric.buildActivity(AndroidXMLParsingActivity.class, Stores.barcodeSearch("4006381333931", "EAN")).setup().get();
        Stores.waitFor(() -> results.getStoreAvailable() == 0);
    }

    /** Taps the results row and opens the details it starts, once their images are in. */
    private SingleMenuItemActivity open(int row) throws Exception {
        ListView list = (ListView) results.findViewById(R.id.product_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent details = shadowOf(results).getNextStartedActivity();
        SingleMenuItemActivity activity = Robolectric.buildActivity(SingleMenuItemActivity.class, details).setup().get();
        Stores.waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(SingleMenuItemActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void amazonOfferShowsItsPricesImagesLogoAndPage() throws Exception {
        SingleMenuItemActivity activity = open(1);

        assertEquals("Stabilo Boss Original Highlighter", text(activity, R.id.name));
        assertEquals("$13.49", text(activity, R.id.price));
        assertEquals("Category: Office Product", text(activity, R.id.desciption));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutOffer).getVisibility());
        assertEquals("List price:", text(activity, R.id.listedPriceLabel));
        assertEquals("$15.99", text(activity, R.id.listedPrice));
        assertTrue((((TextView) activity.findViewById(R.id.listedPrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(R.mipmap.ic_amazon, shadowOf(((ImageView) activity.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.button).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.amazon.com/dp/B00HLUS001", page.getDataString());
    }

    @Test
    public void ebayOfferWithOnlyItsListedPriceHidesTheOffer() throws Exception {
        SingleMenuItemActivity activity = open(0);

        assertEquals("$12.75", text(activity, R.id.price));
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutOffer).getVisibility());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(R.mipmap.ic_ebay, shadowOf(((ImageView) activity.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
    }
}
