package com.melvomex.scanprice.Libraries;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs Product Advertising API requests (signature version 2, HmacSHA256).
 */
public class AmazonSignedRequetsHelper {

    private static final String AWS_ACCESS_KEY_ID = "YOUR_AWS_ACCESS_KEY_ID";
    private static final String AWS_SECRET_KEY = "YOUR_AWS_SECRET_KEY";
    private static final String HMAC_SHA256 = "HmacSHA256";
    private static final String UTF8 = "UTF-8";
    private static final String REQUEST_URI = "/onca/xml";

    private Mac mac;

    public AmazonSignedRequetsHelper() throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        mac = Mac.getInstance(HMAC_SHA256);
        mac.init(new SecretKeySpec(AWS_SECRET_KEY.getBytes(UTF8), HMAC_SHA256));
    }

    /**
     * Adds the access key and the time to params and returns the signed URL of the marketplace
     * webservices.amazon.<endpoint>.
     */
    public String sign(Map<String, String> params, String endpoint) {
        params.put("AWSAccessKeyId", AWS_ACCESS_KEY_ID);
        params.put("Timestamp", timestamp());
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        String host = "webservices.amazon." + endpoint;
        String toSign = "GET\n" + host + "\n" + REQUEST_URI + "\n" + query;
        try {
            String signature = Base64.encodeToString(mac.doFinal(toSign.getBytes(UTF8)), Base64.NO_WRAP);
            return "https://" + host + REQUEST_URI + "?" + query + "&Signature=" + encode(signature);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The current time in UTC, as ISO 8601 to the second.
     */
    protected String timestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Percent-encodes as RFC 3986 says: only letters, digits and -_.~ stay as they are.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, UTF8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
