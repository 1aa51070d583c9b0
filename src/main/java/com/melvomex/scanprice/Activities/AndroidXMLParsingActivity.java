/*
 * Shows the search results for one barcode or keyword search across the stores chosen in settings.
 * onCreate reads the search from the intent extras and registers a preference listener. It then
 * opens either the not-found dialog (no store available) or a progress dialog, and starts
 * fillAsyncList. That task asks each selected store, on the UI thread, to fill the list.
 * updateView merges a batch of products into the sorted list shown, and setStoreAvailable closes
 * the progress dialog and reports an empty result once the store count reaches 0.
 */
package com.melvomex.scanprice.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.melvomex.scanprice.Class.Product;
import com.melvomex.scanprice.Class.ProductAdapter;
import com.melvomex.scanprice.Class.SettingConfiguration;
import com.melvomex.scanprice.Handler.DatabaseHandler;
import com.melvomex.scanprice.Handler.StoreHandler;
import com.melvomex.scanprice.R;
import com.melvomex.scanprice.Settings.CountryData;
import com.melvomex.scanprice.listener.OnClickProductListener;

import java.util.ArrayList;
import java.util.Collections;

public class AndroidXMLParsingActivity extends AppCompatActivity {
	/**
	 * Search parameters set in onCreate from the intent: format and barcode only when typesearch
	 * is 1, keywords only when it is 2; the unused ones stay empty strings and are still passed to
	 * every store.
	 */
	private String format = "";
	private Integer typesearch = 0;
	private String barcode = "";
	private String keywords = "";
	private ListView productList;
	ProductAdapter adapter;
	/**
	 * Store count taken from config; 0 leads to the not-found dialog both here and in
	 * setStoreAvailable, and below 1 lets the progress thread close its dialog.
	 */
	private Integer storeAvailable;
	private SettingConfiguration config;
	/**
	 * Backs the first adapter and the first click listener; the preference listener swaps in a new
	 * empty list, while updateView builds its own merged list instead of adding here.
	 */
	public ArrayList<Product> menItems = new ArrayList<Product>();
	private PreferenceChangeListener mPreferenceListener = null;
	SharedPreferences prefs;
	private ProgressDialog ringProgressDialog;
	private DatabaseHandler dbHandler = new DatabaseHandler(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.androidxmlparser_layout);
		setToolbar();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// config is fed the current preferences before the store count is read from it, so the
		// count reflects the saved store selection.
		config.checkPreference(prefs);

		mPreferenceListener = new PreferenceChangeListener();

		// Stays registered for the activity's whole life and is removed in onDestroy.
		prefs.registerOnSharedPreferenceChangeListener(mPreferenceListener);
		storeAvailable = config.getAvailableStoresCount();

		productList = (ListView) findViewById(R.id.product_list);
		adapter = new ProductAdapter(this, R.layout.list_item, menItems);

		// Extras are read on every creation, a recreation (the phone turned) included.
		// get the barcode content from the intent
		Bundle extras = getIntent().getExtras();
		typesearch = extras.getInt("TYPESEARCH");
		Log.i("type search", "" + typesearch);
		// get barcode content based on type search
		if (typesearch == 1) {
			format = extras.getString("FORMAT");
			Log.i("format", format);
			barcode = extras.getString("CONTENT");
			Log.i("barcode", barcode);

		} else if (typesearch == 2) {
			keywords = extras.getString("KEYWORDS");
			Log.i("keywords", keywords);

		}
		// With no available store the query is still written to history, keyword searches under
		// the keywords format string, and the not-found dialog opens instead of the progress
		// dialog.
		if (storeAvailable == 0) {
			if (typesearch == 1){
				dbHandler.updateHistory(barcode, "",format);
			}else{        
				dbHandler.updateHistory(keywords, "", getString(R.string.format_keywords));
			}
			setDialog();

		} else {
			launchRingDialog();
		}
		// Started in both branches; with no store selected its loop simply calls nothing.
		new fillAsyncList().execute();
		// set on listener for list item
		productList.setOnItemClickListener(new OnClickProductListener(menItems,format,barcode));
	}

	/**
	 * Indeterminate progress dialog; the helper thread waits 3 seconds and closes it only if
	 * storeAvailable is below 1 by then, otherwise it stays open until setStoreAvailable(0)
	 * dismisses it.
	 */
	public void launchRingDialog() {
		ringProgressDialog = ProgressDialog.show(this,
				getString(R.string.please_wait),
				getString(R.string.searching_product), true);
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					Thread.sleep(3000);
				} catch (Exception e) {
				}
				Log.i("Progress D", "" + String.valueOf(storeAvailable));
				if (storeAvailable < 1) {
					ringProgressDialog.dismiss();
				}
			}
		}).start();

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The up arrow starts BarcodeReader as a new activity rather than finishing this one.
		case android.R.id.home:
			startActivity(new Intent(this, BarcodeReader.class));
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Not cancelable, so the only way out is the OK button, which starts BarcodeReader.
	 */
	public void setDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// Set title
		alertDialogBuilder.setTitle(R.string.result_not_found);

		// Set dialog message
		alertDialogBuilder
				.setMessage(R.string.ok_to_continue)
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked, go back
								// to the barcode reader
								Intent i = new Intent(
										AndroidXMLParsingActivity.this,
										BarcodeReader.class);

								startActivity(i);
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void setToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// This displays an 'up' icon (<-) in the Toolbar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Any preference change empties the shown list by attaching a fresh empty adapter, then
	 * re-reads the store count; it does not start a new search, and with no store left it shows
	 * the not-found dialog.
	 */
	private class PreferenceChangeListener implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			menItems = new ArrayList<Product>();
			adapter = new ProductAdapter(AndroidXMLParsingActivity.this, R.layout.list_item, menItems);
			productList.setAdapter(adapter);
			config.checkPreference(prefs);
			storeAvailable = config.getAvailableStoresCount();
			if (storeAvailable == 0){    
				setDialog();
			}
		}
	}

	class fillAsyncList extends AsyncTask<Void, String, Void> { 

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// store lookups run on the UI thread through onProgressUpdate
			publishProgress();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		/**
		 * Runs once, from the single publishProgress call. Both branches make the same call, so
		 * typesearch only decides that values other than 1 and 2 query nothing. An exception from
		 * one store ends the loop for all stores after it.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			try {
				for (CountryData country : config.getConfiguration()) {
					for (StoreHandler store : country.getStoreList()) {
						if (store.isSelected()) {
							if (typesearch == 1) {
								store.fillProductList(
										AndroidXMLParsingActivity.this,
										productList, format, barcode, keywords,
										typesearch);
							} else if (typesearch == 2) {
								store.fillProductList(
										AndroidXMLParsingActivity.this,
										productList, format, barcode, keywords,
										typesearch);
							}

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public int getStoreAvailable() {
		return storeAvailable;
	}

	/**
	 * At 0 the progress dialog is dismissed, and the not-found dialog opens only if the list view
	 * shows no rows; any other value is just stored.
	 */
	public void setStoreAvailable(int availableStore) {
		this.storeAvailable = availableStore;
		if (storeAvailable == 0) {
			ringProgressDialog.dismiss();
			if (productList.getCount() == 0)
				setDialog();
		}
	}

	/**
	 * Builds a new list from the adapter's current products plus the new batch and sorts it with
	 * Product's natural order. Example: 3 shown and 2 new give 5 sorted rows. It then attaches a
	 * new adapter and a new click listener over that merged list.
	 */
	public void updateView(ArrayList<Product> menItems) {

		// This local name shadows the ListView field, which is why the view is reached through
		// this.productList.
		ArrayList<Product> productList = new ArrayList<Product>();
		ProductAdapter lvAdapter = (ProductAdapter) this.productList
				.getAdapter();
		if (lvAdapter != null) {
			productList.addAll(lvAdapter.getProductList());
		}
		productList.addAll(menItems);
		Collections.sort(productList);

		lvAdapter = new ProductAdapter(this, R.layout.list_item, productList);
		lvAdapter.notifyDataSetChanged();
		this.productList.setAdapter(lvAdapter);

		this.productList.setOnItemClickListener(new OnClickProductListener(
				productList,format,barcode));
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Build.VERSION.SDK is the API level as a string. Above ECLAIR, only the first press of back
		// (not an auto-repeat) is routed to onBackPressed.
		if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Log.d("CDA", "onKeyDown Called");
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does not call super, so back never finishes this activity; it starts BarcodeReader instead.
	 */
	public void onBackPressed() {
		Log.d("CDA", "onBackPressed Called");
		startActivity(new Intent(this, BarcodeReader.class));
	}

}
