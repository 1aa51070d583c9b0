/*
 * Shows Product search results as list_item rows, one per product, with name, region, description,
 * displayed price and the store logo resource. The list given to the ArrayAdapter base is also
 * kept in products, and getCount and getView read it directly. Changes made to that list therefore
 * appear once the adapter is told to refresh.
 */
package com.melvomex.scanprice.Class;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvomex.scanprice.R;

import java.util.ArrayList;

public class ProductAdapter extends ArrayAdapter<Product> {

    // Array of Products
    ArrayList<Product> products;

    // Activity
    Activity context;

    public ProductAdapter(Activity context, int resourse, ArrayList<Product> p) {

        super(context, resourse, p);

        this.context = context;
        this.products = p;

    }

    public ArrayList<Product> getProductList(){ return this.products; }

    @Override
    public int getCount() {  return this.products.size(); }

    @Override
    public View getView(int position, View convertView,	ViewGroup parent) {

        // A new row is inflated on every call rather than reusing convertView, so each row is
        // filled fresh from the product at position.
        View item = context.getLayoutInflater().inflate(R.layout.list_item, null);

        TextView title = (TextView) item.findViewById(R.id.name);
        TextView description = (TextView) item.findViewById(R.id.desciption);
        TextView cost = (TextView) item.findViewById(R.id.cost);
        TextView region = (TextView) item.findViewById(R.id.region);
        ImageView logo = (ImageView) item.findViewById(R.id.imageView2);

        title.setText(products.get(position).getName());
        region.setText(products.get(position).getRegion());
        description.setText(products.get(position).getDescription());
        // Shows getPrice(), which is the store's own offer when one was given, not listedPrice.
        cost.setText(products.get(position).getPrice());
        logo.setImageResource(products.get(position).getLogo());

        return (item);
    }
}
