/*
 * Base type for per-store search handlers. It holds the query fields (barcode, format, keywords,
 * search type, region), the request URL and the list of Products a store produced, and exposes
 * several of them through getters. Subclasses assign these inside fillProductList, the one
 * abstract operation callers invoke.
 */
package com.melvomex.scanprice.Handler;

import android.widget.ListView;

import com.melvomex.scanprice.Activities.AndroidXMLParsingActivity;
import com.melvomex.scanprice.Class.Product;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public abstract class StoreHandler {
    protected String url;
    protected String endpoint;
    protected String format;
    protected String barcode;
    protected String keywords;
    protected String key;
    protected Integer typesearch;
    /**
     * Changed only through setSelected, since subclasses cannot write it directly.
     */
    private boolean selected;
    protected String region;

    protected ArrayList<Product> menItems;

    public String getKey() {
        return key;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFormat() {
        return format;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getEndpoint() {
        return endpoint;
    }

    /**
     * In EbayHandler, typesearch 1 selects barcode search and 2 keyword search, and results go to
     * context.updateView.
     */
    public abstract void fillProductList(AndroidXMLParsingActivity context, ListView productList, String format, String barcode, String keywords, Integer typesearch)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException;
}
