/*
 * Opens the detail screen for a tapped product. onItemClick looks up the Product at the tapped
 * position in the list given at construction. It copies that product's fields, plus the search
 * barcode and format, into Intent extras and starts SingleMenuItemActivity.
 */
package com.melvomex.scanprice.listener;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.melvomex.scanprice.Activities.SingleMenuItemActivity;
import com.melvomex.scanprice.Class.Product;

import java.util.ArrayList;

public class OnClickProductListener implements AdapterView.OnItemClickListener {
    private ArrayList<Product> menItems;
    private String format;
    private String barcode;

    /**
     * Keeps the given list reference, so later changes to that list are seen by clicks; its
     * entries must stay in the same order as the rows.
     */
    public OnClickProductListener(ArrayList<Product> menItems, String format, String barcode) {
        this.menItems = menItems;
        this.format = format;
        this.barcode = barcode;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes menItems directly, so a row beyond the list's size throws
        // IndexOutOfBoundsException.
        Product p = menItems.get(position);
        // Starting new intent
        Intent intent = new Intent(view.getContext().getApplicationContext(), SingleMenuItemActivity.class);
        // These extra keys must match the names the detail activity reads.
        intent.putExtra("pName",p.getName());
        intent.putExtra("pDesc",p.getDescription());
        intent.putExtra("pPrice",p.getPrice());
        intent.putExtra("pListedPrice",p.getListedPrice());
        intent.putStringArrayListExtra("pIURL",p.getUrlImageList());
        intent.putExtra("pInc",p.getIncoming());
        intent.putExtra("pId",p.getAsin());
        intent.putExtra("pURL",p.getUrl());
        intent.putExtra("pLogo", p.getLogo());
        intent.putExtra("pCode", barcode);
        intent.putExtra("pFormat", format);
        Log.i("extra","B "+ barcode + " F " +format);
        // sending data to new activity
        view.getContext().startActivity(intent);
    }
}
