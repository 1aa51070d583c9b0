package com.melvomex.scanprice.Class;

/**
 * One search history row: the barcode or keywords searched, its format and the title found.
 */
public class RecentProduct {

    private String barcode;
    private String format;
    private String title;

    public RecentProduct(String barcode, String format, String title) {
        this.barcode = barcode;
        this.format = format;
        this.title = title;
    }

    public String getBarcode() { return this.barcode; }

    public String getFormat() { return this.format; }

    public String getTitle() { return this.title; }
}
