/*
 * Shows one product's details from the intent extras: name, prices, category, store logo and a
 * pager of images. DownloadImageTask fetches the image URLs off the UI thread, hands the bitmaps
 * to the pager adapter and hides the progress bar. When the price differs from the listed price,
 * an offer block with the listed price struck through is shown. The button opens the product's URL
 * in a browser, and the up arrow finishes the activity.
 */
package com.melvomex.scanprice.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvomex.scanprice.Class.CustomPagerAdapter;
import com.melvomex.scanprice.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class SingleMenuItemActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Extra names under which the caller puts the product fields; onCreate also reads the literal
	 * keys pCode and pFormat.
	 */
	static final String KEY_NAME = "pName";
	static final String KEY_PRICE = "pPrice";
	static final String KEY_LISTED_PRICE = "pListedPrice";
	static final String KEY_DESC = "pDesc";
	static final String KEY_ID = "pId";
	static final String KEY_URL = "pURL";
	static final String KEY_IURL = "pIURL";
	static final String KEY_LOGO = "pLogo";
	static final String KEY_INC = "pInc";

	

	CustomPagerAdapter mCustomPagerAdapter;

	/**
	 * Product page address from the intent; opened by the button in onClick.
	 */
	private String url;
	private String barcode;
	private String format;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singlemenuitem_layout);
		setToolbar();
		
		// getting intent data
		Intent in = getIntent();

		// Get product values from previous intent
		String name = in.getStringExtra(KEY_NAME);
		String price = in.getStringExtra(KEY_PRICE);
		String listedPrice = in.getStringExtra(KEY_LISTED_PRICE);
		String description = in.getStringExtra(KEY_DESC);
		ArrayList<String> imageList = in.getStringArrayListExtra(KEY_IURL);
		url = in.getStringExtra(KEY_URL);
		// Falls back to 0 when the extra is absent.
		int logo = in.getIntExtra(KEY_LOGO, 0);
		barcode = in.getStringExtra("pCode");
		format = in.getStringExtra("pFormat");
		mCustomPagerAdapter = new CustomPagerAdapter(this);

		TextView lblName = (TextView) findViewById(R.id.name);
		TextView lblPrice = (TextView) findViewById(R.id.price);
		TextView lblListedPrice = (TextView) findViewById(R.id.listedPrice);
		TextView lblDesc = (TextView) findViewById(R.id.desciption);

		ImageView imgLogo = (ImageView) findViewById(R.id.imageView2);
		Button btnSeeMore = (Button) findViewById(R.id.button);
		btnSeeMore.setOnClickListener(this);
		

		// loading the bitmap for all pictures
		new DownloadImageTask(imageList).execute();

		// displaying selected product data in the screen
		lblName.setText(name);
		lblPrice.setText(price);
		lblListedPrice.setText(listedPrice);
		// The offer block is made visible only when a price exists and differs from the listed
		// price, a null listed price included. Example: "9.99" against "12.99" shows it with
		// "12.99" struck through, while equal prices leave the layout as inflated.
		if (price != null) {
			if (!price.equals(listedPrice)) {
				lblPrice.setText(price);
				findViewById(R.id.linearLayoutOffer).setVisibility(View.VISIBLE);
				lblListedPrice
						.setPaintFlags(lblListedPrice.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
				TextView lblListedPriceTitle = (TextView) findViewById(R.id.listedPriceLabel);
				lblListedPriceTitle.setText(R.string.listedPrice);

			}
		}

		// The category line always carries the literal English "Category: " prefix.
		lblDesc.setText("Category: " + description);
		imgLogo.setImageResource(logo);
		
		ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mCustomPagerAdapter);
		CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		circleIndicator.setViewPager(mViewPager);
	}

	/**
	 * Downloads each URL in turn and decodes it into a bitmap; a URL that fails is logged and
	 * skipped, so the result can hold fewer bitmaps than there are URLs.
	 */
	private class DownloadImageTask extends
			AsyncTask<Void, Void, List<Bitmap>> {
		/**
		 * Looked up when the task is constructed, which happens after setContentView in onCreate.
		 */
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		private List<String> urlList;

		public DownloadImageTask(List<String> list) {
			this.urlList = list;
		}

		protected List<Bitmap> doInBackground(Void... arg0) {

			List<Bitmap> resultList = new ArrayList<Bitmap>();
			for (String urlDisplay : urlList) {
				try {
					InputStream in = new java.net.URL(urlDisplay).openStream();
					resultList.add(BitmapFactory.decodeStream(in));
					in.close();
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
			}
			return resultList;
		}

		/**
		 * Runs on the UI thread: every bitmap goes to the adapter, the adapter is notified once,
		 * and the progress bar is hidden even when no image loaded.
		 */
		protected void onPostExecute(List<Bitmap> resultList) {
			for (Bitmap result : resultList) {
				mCustomPagerAdapter.setImgResources(result);
			}
			mCustomPagerAdapter.notifyDataSetChanged();
			progressBar.setVisibility(View.GONE);
		}
	}
	
	private void setToolbar(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // This displays an 'up' icon (<-) in the Toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Returns to whichever screen opened this one.
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Only the see-more button is handled; ACTION_VIEW with the product URL lets a browser
		// open the page.
		case R.id.button:
			
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(url));
			startActivity(browserIntent);
			break;

		default:
			break;
		}        

	}
	

}
