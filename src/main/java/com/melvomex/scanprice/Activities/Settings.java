/*
 * Preference screen built from R.xml.settings. Each country entry's summary shows how many of its
 * stores are selected, read from the string set saved under that country's key. Summaries are set
 * once in onCreate and refreshed by the change listener while the fragment is resumed. The data
 * preference opens a confirmation that deletes the whole search history.
 */
package com.melvomex.scanprice.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.melvomex.scanprice.Class.SettingConfiguration;
import com.melvomex.scanprice.Handler.DatabaseHandler;
import com.melvomex.scanprice.R;
import com.melvomex.scanprice.Settings.CountryData;

import java.util.Set;

public class Settings extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Key of the preference whose click opens the delete-history confirmation.
	 */
	private String KEY_DATA = "pref_data";

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		setSummary();
		Preference pref = findPreference(KEY_DATA);
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				confirnDialog();
				// Returning false leaves the click to the preference's default handling as well.
				return false;
			}
		});

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// The listener is active only between onResume and onPause.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	public void setSummary() {
		SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
		for (CountryData country : SettingConfiguration.getConfiguration()) {

			Preference preference = findPreference(country
					.getDefinition().getKey());
			Set<String> sel = sp.getStringSet(country.getDefinition().getKey(),
					null);
			if (sel != null) {

				preference.setSummary(getString(R.string.store_selected)
						+ sel.size() + "/" + country.getStoreList().size());
			} else {
				preference.setSummary(getString(R.string.store_selected) + "0"
						+ "/" + country.getStoreList().size());
			}

		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only keys that match a country key update a summary, and the loop stops at the first
		// match; all other keys are ignored.
		for (CountryData country : SettingConfiguration.getConfiguration()) {
			if (key.equals(country.getDefinition().getKey())) {
				Preference preference = findPreference(key);
				Set<String> sel = sharedPreferences.getStringSet(key, null);
				if (sel != null) {

					preference.setSummary(getString(R.string.store_selected)
							+ sel.size() + "/" + country.getStoreList().size());
				} else {
					preference.setSummary(getString(R.string.store_selected)
							+ "0" + "/" + country.getStoreList().size());
				}
				break;
			}
		}
	}

	/**
	 * Not cancelable: Yes deletes every history entry through a new DatabaseHandler, and No closes
	 * the dialog with nothing changed.
	 */
	public void confirnDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		// Set dialog message
		alertDialogBuilder.setMessage(R.string.delete_all_history)
				.setCancelable(false)
				.setPositiveButton(R.string.yes_msg,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked, delete
								// the whole search history
								DatabaseHandler dbHandler = new DatabaseHandler(
										getActivity());
								dbHandler.deleteAllHistory();

							}
						})
				.setNegativeButton(R.string.no_msg,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked, just close
								// the dialog box and do nothing
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

}
