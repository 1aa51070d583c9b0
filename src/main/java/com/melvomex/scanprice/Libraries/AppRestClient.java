package com.melvomex.scanprice.Libraries;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * The one HTTP client that every store shares. When the system property scanprice.stores holds an
 * address (such as http://127.0.0.1:8089), every request goes there instead, with the host it was
 * meant for as the first path segment.
 */
public class AppRestClient {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        // The stores' URLs come already percent-encoded (and Amazon's are signed as they are).
        client.setURLEncodingEnabled(false);
    }

    public static void get(String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(null, redirect(url), headers, params, responseHandler);
    }

    private static String redirect(String url) {
        String stores = System.getProperty("scanprice.stores");
        if (stores == null) {
            return url;
        }
        return stores + "/" + url.substring(url.indexOf("://") + 3);
    }
}
