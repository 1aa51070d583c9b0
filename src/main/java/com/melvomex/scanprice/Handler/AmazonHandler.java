/*
 * Searches one regional Amazon store, either by barcode or by keywords, and turns the XML reply
 * into Product objects. fillProductList stores the search arguments in fields, builds a signed URL
 * from them with requestURL or requestURLByName, and fetches it asynchronously. The success
 * callback parses each priced Item into menItems and hands them to the activity's updateView. It
 * also writes the search to the history table and decrements the activity's count of stores still
 * pending. The failure callback retries on 403 and otherwise decrements that count.
 */
package com.melvomex.scanprice.Handler;

import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.melvomex.scanprice.Activities.AndroidXMLParsingActivity;
import com.melvomex.scanprice.Class.Product;
import com.melvomex.scanprice.Libraries.AmazonSignedRequetsHelper;
import com.melvomex.scanprice.Libraries.AppRestClient;
import com.melvomex.scanprice.Libraries.XMLParser;
import com.melvomex.scanprice.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AmazonHandler extends StoreHandler {

    /**
     * XML tag names read from each Item of the reply; ITEM_INCOMING and ITEM_LOGO are set on every
     * Product built here.
     */
    private static final String ITEM_GROUP="ProductGroup";
    private static final String ELEM_TAG="Item";
    private static final String ELEM_TAG_PRICE="Price";
    private static final String ITEM_NAME="Title";
    private static final String ITEM_ID = "ASIN";
    private static final String ITEM_PRICE="FormattedPrice";
    private static final String ITEM_LOWEST_N_PRICE = "LowestNewPrice";
    private static final String ITEM_OFFER_LISTING = "OfferListing";
    private static final String ITEM_DETAIL_URL="DetailPageURL";
    private static final String ITEM_URL="URL";
    private static final String ITEM_INCOMING="Amazon";
    private static final int ITEM_LOGO = R.mipmap.ic_amazon;
    private static final String IMAGE_SETS = "ImageSets";
    private static final String ELEMI_TAG="LargeImage";
    private static final String KEY_STORE = "Amazon";

    /**
     * The search fields start empty until fillProductList sets them, while the endpoint is fixed
     * from the region here.
     */
    public AmazonHandler(String region) {
        barcode = "";
        keywords = "";
        format = "";
        this.region = region;
        url  =  "";
        this.key = KEY_STORE;
        menItems=new ArrayList<Product>();
        updateEndPoint();
    }

    /**
     * Maps the region to the store's domain suffix, ignoring case: "uk" becomes "co.uk", "us"
     * becomes "com", and any other region is used lowercased, e.g. "DE" gives "de".
     */
    private void updateEndPoint() {
        switch (region.toLowerCase()) {
            case "uk":
                endpoint = "co.uk";
                break;
            case  "us":
                endpoint = "com";
                break;
            default:
                endpoint = region.toLowerCase();
                break;
        }
    }

    // Method to call the Amazon API for search by barcode.
    public String requestURL(){
        // Create new AWSSignature
        AmazonSignedRequetsHelper RequestHelper = null;
        try {
            RequestHelper= new AmazonSignedRequetsHelper();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        // An ItemLookup on the barcode field, with IdType taken from the format field, so both
        // must be set before the call; the signed URL is also kept in url.
        Map<String, String> map = new HashMap<String, String>();
        map.put("Operation", "ItemLookup");
        map.put("ResponseGroup", "Medium,Offers");
        map.put("ItemId", barcode);
        map.put("SearchIndex", "All");
        map.put("IdType", format);
        map.put("AssociateTag", "YOUR_ASSOCIATE_TAG");
        map.put("Service", "AWSECommerceService");
        map.put("Version", "2013-08-01");

        // Return the new URL
        url = RequestHelper.sign(map,endpoint);
        return url;
    }

    /**
     * Example: "Red Running Shoes" becomes "red_running_shoes".
     */
    public String getAmazonKeywords(String keywords) {
        return keywords.toLowerCase().replace(" ", "_");
    }

    // Method to call the Amazon API for search by name
    public String requestURLByName() {
        // Create new AWSSignature
        AmazonSignedRequetsHelper RequestHelper = null;
        try {
            RequestHelper= new AmazonSignedRequetsHelper();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        // An ItemSearch on the keywords field that requests only the first result page.
        Map<String, String> map = new HashMap<String, String>();
        map.put("Operation", "ItemSearch");
        map.put("ResponseGroup", "Medium,Offers");
        map.put("SearchIndex", "All");
        map.put("Keywords", getAmazonKeywords(keywords));
        map.put("ItemPage","1");
        map.put("AssociateTag", "YOUR_ASSOCIATE_TAG");
        map.put("Service", "AWSECommerceService");
        map.put("Version", "2013-08-01");

        // Return the new URL
        url = RequestHelper.sign(map, endpoint);
        return url;
    }

    @Override
    public void fillProductList(final AndroidXMLParsingActivity context, final ListView productList, String format, String barcode, String keywords, final Integer typesearch) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        // Stored in fields first because requestURL and requestURLByName read these fields rather
        // than arguments.
        this.format = format;
        this.barcode = barcode;
        this.keywords = keywords;
        this.typesearch = typesearch;
        // typesearch 1 searches by barcode and 2 by keywords; any other value leaves URL empty.
        String URL= "";

        // Get the URL to make the query
        if (typesearch == 1)
            URL = requestURL();
        else if (typesearch == 2)
            URL = requestURLByName();

        // SHOW URL
        Log.i("URL: ", URL);
        // Call to the Amazon API
        try{
            AppRestClient.get(URL, null, null, new AsyncHttpResponseHandler() {

                // Function called when the API request succeeds
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // Create database
                    DatabaseHandler dbHandler = new DatabaseHandler(context);

                    // Cleared so results from an earlier search by this handler don't remain.
                    menItems.clear();
                    Log.i("Response: ", new String(response));
                    XMLParser parser = new XMLParser();
                    String xml = new String(response);
                    Document doc = parser.getDomElement(xml);
                    // Each Item element becomes one candidate product; with no items, the list
                    // update and history write below are skipped, but the store count is still
                    // decremented.
                    NodeList nl = doc.getElementsByTagName(ELEM_TAG);

                    // If the response has items
                    if(nl.getLength()!=0) {
                        // Add each item in the list
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);
                            // LowestNewPrice and OfferListing are taken from inside this item,
                            // so an item missing one of them keeps no other item's prices.
                            Element enp = (Element) e.getElementsByTagName(ITEM_LOWEST_N_PRICE).item(0);
                            Element eo = (Element) e.getElementsByTagName(ITEM_OFFER_LISTING).item(0);

                            // Items whose FormattedPrice value comes back empty are left out.
                            if(!parser.getValue(e, ITEM_PRICE).equals("")) {
                                String amazonOffer = null;
                                String otherOffer = null;

                                if(eo != null) {
                                    // The store's own offer is the price inside OfferListing's
                                    // Price element; the LowestNewPrice value below is the lowest
                                    // from other sellers.
                                    Element eop = (Element) eo.getElementsByTagName(ELEM_TAG_PRICE).item(0);
                                    amazonOffer = parser.getValue(eop, ITEM_PRICE);
                                }

                                if(enp != null) {
                                    otherOffer = parser.getValue(enp, ITEM_PRICE);
                                }

                                String price = parser.getValue(e, ITEM_PRICE);
                                // Euro prices arrive with an "EUR " prefix, which getEurPrice
                                // swaps for the euro sign, e.g. "EUR 12,50" to "€12,50", so
                                // Product.compareTo finds a matching symbol; both offers are
                                // converted too, so an offer that replaces the price keeps the
                                // same form.
                                if (price.startsWith("EUR")) {
                                    price = getEurPrice(price);
                                    if(amazonOffer != null)
                                        amazonOffer = getEurPrice(amazonOffer);
                                    if(otherOffer != null)
                                        otherOffer = getEurPrice(otherOffer);
                                }

                                // A non-null amazonOffer becomes the displayed price inside the
                                // Product constructor, while price is kept as listedPrice.
                                Product aux = new Product(parser.getValue(e, ITEM_GROUP),parser.getValue(e, ITEM_NAME), parser.getValue(e, ITEM_ID) , price, amazonOffer, otherOffer);
                                NodeList nli = e.getElementsByTagName(ELEMI_TAG);
                                for (int count = 0; count < nli.getLength(); count++) {
                                    Element ei = (Element) nli.item(count);
                                    // Skips a LargeImage URL already added, so each image URL
                                    // appears once.
                                    if(!aux.getUrlImageList().contains(parser.getValue(ei,ITEM_URL))) {
                                        aux.addUrlImage(parser.getValue(ei, ITEM_URL));
                                    }
                                }
                                aux.setIncoming(ITEM_INCOMING);
                                aux.setUrl(parser.getValue(e, ITEM_DETAIL_URL));
                                aux.setLogo(ITEM_LOGO);
                                aux.setRegion(region);

                                menItems.add(aux);
                            }
                        }
                        // Update the List
                        context.updateView(menItems);
                        // Add successful query on database
                        if(productList.getCount() > 0){
                            // History is written only when the shown list is non-empty, keyed by
                            // the barcode or, for keyword searches, the keywords, and titled with
                            // this store's first product; updateHistory inserts only when no row
                            // has that id yet, so the first store to record a search keeps its
                            // title.
                            if (typesearch == 1) {
                                dbHandler.updateHistory(barcode, menItems.get(0).getName(), format);
                            } else if (typesearch == 2) {
                                dbHandler.updateHistory(keywords, menItems.get(0).getName(), context.getString(R.string.format_keywords));

                            }
                        }
                    }

                    // The activity's counter holds how many stores have still to answer, and each
                    // success takes one off.
                    int storeAvailable = context.getStoreAvailable();
                    storeAvailable--;

                    Log.i("Store Available", String.valueOf(storeAvailable));

                    // The last store to answer records a search that found nothing anywhere, with
                    // an empty title; since updateHistory never replaces an existing row, a search
                    // already recorded with a title stays as it is.
                    if (storeAvailable == 0) {
                        if (productList.getCount() == 0) {
                            // Add unsuccessful query on database
                            if (typesearch == 1) {
                                dbHandler.updateHistory(barcode, "", format);
                            } else if (typesearch == 2) {
                                dbHandler.updateHistory(keywords, "", context.getString(R.string.format_keywords));
                            }
                        }
                    }
                    context.setStoreAvailable(storeAvailable);
                }

                // Function called when the API returns an error; a 403 Forbidden retries the query
                @Override
                public void onFailure(int statusCode, Header[] headers,	byte[] errorResponse, Throwable e) {
                    // On 403, the whole request is rebuilt and sent again with a freshly signed
                    // URL; the store counter is left for that retry's own callback to decrement.
                    if (statusCode == 403){
                        try {
                            fillProductList(context, productList, format, barcode, keywords, typesearch);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    else{
                        Toast.makeText(context, "Error: "+ statusCode, Toast.LENGTH_LONG).show();
                        // Other errors show a toast and take this store off the pending count
                        // without writing any history.
                        context.setStoreAvailable(context.getStoreAvailable() - 1);
                    }
                }
            });
        }
        catch (Exception e){
        }
    }

    /**
     * Drops the first four characters, the "EUR " prefix, and puts the euro sign in front.
     */
    private String getEurPrice(String price) {
        return "\u20AC" + price.substring(4);
    }
}
