package com.melvomex.scanprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvomex.scanprice.Activities.AndroidXMLParsingActivity;
import com.melvomex.scanprice.Activities.BarcodeReader;
import com.melvomex.scanprice.Activities.Settings;
import com.melvomex.scanprice.Activities.SettingsActivity;
import com.melvomex.scanprice.Class.SettingConfiguration;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private ActivityController<BarcodeReader> home;

    @Before
    public void fillHistory() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.updateHistory("4006381333931", "Stabilo Boss Original Highlighter", "EAN");
        db.updateHistory("desk lamp", "Desk Lamp LED", "KEYWORDS");
        home = Robolectric.buildActivity(BarcodeReader.class).setup();
    }

    /** The recent searches shown, each as "title barcode format". */
    private List<String> recentSearches() {
        ListView list = (ListView) home.get().findViewById(R.id.recent_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.barcode)).getText()
                    + " " + ((TextView) row.findViewById(R.id.format)).getText());
        }
        return rows;
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String startedScreen(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void launchShowsRecentSearchesNewestFirst() {
        assertEquals(Arrays.asList("Desk Lamp LED desk lamp KEYWORDS", "Stabilo Boss Original Highlighter 4006381333931 EAN"),
                recentSearches());
    }

    @Test
    public void scanResultAndKeywordsStartTheSearch() {
        BarcodeReader activity = home.get();
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(scanner, scan);

        activity.findViewById(R.id.scan_button).performClick();
        Intent scanRequest = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android", scanRequest.getPackage());
        shadowOf(activity).receiveResult(scanRequest, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "071662000247").putExtra("SCAN_RESULT_FORMAT", "UPC_A"));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(AndroidXMLParsingActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("TYPESEARCH", 0));
        assertEquals("071662000247", search.getStringExtra("CONTENT"));
        assertEquals("UPC", search.getStringExtra("FORMAT"));

        activity.findViewById(R.id.scan_button).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.keywords)).setText("desk lamp");
        activity.findViewById(R.id.search_button).performClick();
        search = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, search.getIntExtra("TYPESEARCH", 0));
        assertEquals("desk lamp", search.getStringExtra("KEYWORDS"));
    }

    @Test
    public void deletingOneSearchAndClearingAllAskFirst() {
        ListView list = (ListView) home.get().findViewById(R.id.recent_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, recentSearches().size());
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Stabilo Boss Original Highlighter 4006381333931 EAN"), recentSearches());
        home.pause().resume();
        assertEquals(Arrays.asList("Stabilo Boss Original Highlighter 4006381333931 EAN"), recentSearches());

        shadowOf(home.get()).clickMenuItem(R.id.action_settings);
        Intent settingsIntent = shadowOf(home.get()).getNextStartedActivity();
        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        Preference clear = ((Settings) settingsScreen.getFragmentManager().findFragmentById(android.R.id.content)).findPreference("pref_data");
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        answer(AlertDialog.BUTTON_NEGATIVE);
        home.pause().resume();
        assertEquals(1, recentSearches().size());
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        answer(AlertDialog.BUTTON_POSITIVE);
        home.pause().resume();
        assertEquals(0, recentSearches().size());
    }

    @Test
    public void choosingStoresChangesTheSummaryAndTheCount() {
        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Settings settings = (Settings) settingsScreen.getFragmentManager().findFragmentById(android.R.id.content);
        MultiSelectListPreference us = (MultiSelectListPreference) settings.findPreference(CountryDef.UNITED_STATES.getKey());
        assertEquals("Stores selected: 0/2", us.getSummary().toString());

        us.setValues(new HashSet<String>(Arrays.asList("Amazon", "Ebay")));
        assertEquals("Stores selected: 2/2", us.getSummary().toString());
        SettingConfiguration.checkPreference(us.getSharedPreferences());
        assertEquals(2, SettingConfiguration.getAvailableStoresCount());
    }

    @Test
    public void upBackAndNotFoundOkReturnHome() {
        Stores.select();
        AndroidXMLParsingActivity results = Robolectric.buildActivity(AndroidXMLParsingActivity.class,
                Stores.barcodeSearch("9780000000002", "EAN")).setup().get();

        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(BarcodeReader.class.getName(), startedScreen(results));
        shadowOf(results).clickMenuItem(android.R.id.home);
        assertEquals(BarcodeReader.class.getName(), startedScreen(results));
        results.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(BarcodeReader.class.getName(), startedScreen(results));
    }
}
