package com.melvomex.scanprice.Class;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages of product images, one ImageView per bitmap added.
 */
public class CustomPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Bitmap> images = new ArrayList<Bitmap>();

    public CustomPagerAdapter(Context context) {
        this.context = context;
    }

    public void setImgResources(Bitmap image) { this.images.add(image); }

    @Override
    public int getCount() { return this.images.size(); }

    @Override
    public boolean isViewFromObject(View view, Object object) { return view == object; }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(images.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
