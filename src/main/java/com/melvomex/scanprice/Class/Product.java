/*
 * Holds one store search result, with each price kept as a string led by a currency symbol such as
 * "$", "£" or "€". The six-argument constructor lets the store's own offer replace the displayed
 * price, while listedPrice keeps the price first given. The image URL list starts empty for
 * callers to fill. compareTo orders products by price: when both prices share one of those three
 * symbols it parses the numbers, and otherwise compareCurrency decides. Comparing euro prices
 * rewrites both products' stored prices, with dots in place of commas.
 */
package com.melvomex.scanprice.Class;

import java.util.ArrayList;

public class Product implements Comparable{

    // Fields of Product
    private String name = "";
    private String description;
    private String price;
    private String listedPrice; // Price as given, before an offer price replaces it
    private String asin;
    private String incoming;
    private String url;
    private int logo;
    private ArrayList<String> urlImagesList;
    private String region;
    /**
     * Price of the store's own offer; when non-null, the six-argument constructor copies it into
     * price.
     */
    private String selfOfferPrice;
    /**
     * Lowest new price from other sellers; in this class it never replaces price and is only
     * returned by its getter.
     */
    private String otherOfferPrice;

    @SuppressWarnings("unchecked")
    public Product(String description, String name, String asin, String price){
        this.name = name;
        this.description = description;
        this.asin = asin;
        this.price = price;
        this.listedPrice = price;
        this.urlImagesList = new ArrayList<String>();
    }

    public Product(String description, String name, String asin, String price, String selfOfferPrice, String otherOfferPrice){
        this(description,name, asin, price);
        this.selfOfferPrice = selfOfferPrice;
        this.otherOfferPrice = otherOfferPrice;
        // Example: price "€20,00" with selfOfferPrice "€18,50" leaves price "€18,50" and
        // listedPrice "€20,00"; a null self offer keeps price as given.
        if(this.selfOfferPrice!=null)
            this.price = this.selfOfferPrice;
    }

    public String getSelfOfferPrice() { return this.selfOfferPrice; }

    public String getOtherOfferPrice() { return this.otherOfferPrice; }

    public String getListedPrice() { return this.listedPrice; }

    public String getName() { return this.name; }

    public void setName(String name) { this.name = name; }

    public String getDescription() { return this.description; }

    public void setDescription(String description) { this.description = description; }

    public String getPrice() { return this.price; }

    /**
     * Changes only the displayed price; listedPrice keeps the constructor value.
     */
    public void setPrice(String price){ this.price = price; }

    public String getAsin() { return this.asin; }

    public void setAsin(String asin) { this.asin = asin; }

    public ArrayList<String> getUrlImageList() {  return this.urlImagesList; }

    public void addUrlImage(String url) { this.urlImagesList.add(url); }

    public String getIncoming() { return this.incoming; }

    public void setIncoming(String incoming) { this.incoming = incoming; }

    public String getUrl() { return this.url; }

    public void setUrl(String url) { this.url = url; }

    public int getLogo() { return this.logo; }

    public void setLogo(int logo) { this.logo = logo; }

    public String getRegion() { return this.region; }

    public void setRegion(String region) { this.region = region; }

    @Override
    public int compareTo(Object another) {
        int compare = 0;
        if (another instanceof Product) {
            @SuppressWarnings("unchecked")
            Product anotherProduct = (Product) another;
            String[] thisPart = this.getPrice().substring(1).split("\\.|,");
            String[] otherPart = anotherProduct.getPrice().substring(1).split("\\.|,");
            if (this.getPrice().startsWith("$") && anotherProduct.getPrice().startsWith("$")
                    || this.getPrice().startsWith("£") && anotherProduct.getPrice().startsWith("£")
                    || this.getPrice().startsWith("€") && anotherProduct.getPrice().startsWith("€")) {
                Double d1,d2;
                // Commas become dots in place on both products, so "€12,50" is stored and parsed
                // as 12.50, and "€1.299,00" becomes "€1.299.00", which the step below reads as
                // 1299.00.
                if(this.getPrice().startsWith("€")){
                    this.setPrice(this.getPrice().replace(",","."));
                    anotherProduct.setPrice(anotherProduct.getPrice().replace(",","."));
                }
                // Only the last "." or "," is the decimal point; thousands separators before it are
                // dropped, so "$1,299.00" reads 1299.00.
                d1 = Double.parseDouble(this.getPrice().substring(1).replaceAll("[.,](?=.*[.,])", ""));
                d2 = Double.parseDouble(anotherProduct.getPrice().substring(1).replaceAll("[.,](?=.*[.,])", ""));
                // Compares the parsed numbers, so "$9.99" sorts before "$10.00", unlike plain
                // string order.
                compare = d1.compareTo(d2);
            } else {
                compare = compareCurrency(this.getPrice(), anotherProduct.getPrice());
            }
        } else {
            compare = this.compareTo(another);
        }
        return compare;
    }

    /**
     * Orders by symbol first: a "$" price as a, or a "£" price as b, gives -1; otherwise a "£"
     * price as a, or a "€" price as a against a "$" b, gives 1; any other pair is parsed after its
     * first character and compared numerically. Example: "€5" against "£3" gives -1, and "£5"
     * against "$3" gives 1.
     */
    private static int compareCurrency(String a, String b) {
        int compare = 1;
        if (a.startsWith("$") || b.startsWith("£")) {
            compare = -1;
        } else if (a.startsWith("£") || a.startsWith("€") && b.startsWith("$")) {
            compare = 1;
        } else {
            Double d1,d2;
            d1 = Double.parseDouble(a.substring(1));
            d2 = Double.parseDouble(b.substring(1));
            compare = d1.compareTo(d2);
        }
        return compare;
    }
}
