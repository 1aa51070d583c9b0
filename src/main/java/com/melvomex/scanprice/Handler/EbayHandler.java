/*
 * Queries the eBay Finding API for new, fixed-price listings, either by product code or by
 * keywords, and turns the XML reply into Product rows. fillProductList stores the search fields,
 * builds the request URL from them and sends it asynchronously. The success callback parses each
 * item element, passes the list to the activity and records the search in the history database.
 * Each callback, success or failure, lowers the activity's count of stores still pending. Once
 * that count reaches zero with an empty list, the success path records the search as not found.
 */
package com.melvomex.scanprice.Handler;

import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.melvomex.scanprice.Activities.AndroidXMLParsingActivity;
import com.melvomex.scanprice.Class.Product;
import com.melvomex.scanprice.Libraries.AppRestClient;
import com.melvomex.scanprice.Libraries.XMLParser;
import com.melvomex.scanprice.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EbayHandler extends StoreHandler {

    /**
     * XML tag names: ELEM_TAG selects each listing element in the reply, and the others name child
     * tags read from each listing.
     */
    private final static String ELEM_TAG = "item";
    private final static String ITEM_NAME = "title";
    private final static String ITEM_GROUP = "categoryName";
    private final static String ITEM_ID = "itemId";
    private final static String ITEM_INCOMING = "Ebay";
    private final static String ITEM_PRICE = "convertedCurrentPrice";
    private final static String ITEM_URL = "galleryURL";
    private final static String ITEM_DETAIL_URL = "viewItemURL";
    private final static int ITEM_LOGO = R.mipmap.ic_ebay;
    private final static String KEY_STORE = "Ebay";

    /**
     * Starts with empty query fields and an empty result list; region is appended after "EBAY-" in
     * GLOBAL-ID, so "US" yields EBAY-US.
     */
    public EbayHandler(String region) {
        barcode = "";
        format = "";
        this.region = region;
        url = "";
        key = KEY_STORE;
        menItems = new ArrayList<Product>();
    }

    //url for Barcode
    public String requestURL(){
        // Builds the URL from the format, barcode and region fields, so fillProductList must set
        // them before calling; the url field is overwritten on each call, with format sent as
        // productId.@type and barcode as productId.
        url = "https://svcs.ebay.com/services/search/FindingService/v1";
        url = url + "?OPERATION-NAME=findItemsByProduct";
        url = url + "&SERVICE-VERSION=1.13.0";
        url = url + "&SECURITY-APPNAME=YOUR_EBAY_APP_ID";
        url = url + "&GLOBAL-ID=EBAY-" + region;
        url = url + "&RESPONSE-DATA-FORMAT=XML";
        url = url + "&REST-PAYLOAD";
        url = url + "&productId.@type=" + format;
        url = url + "&productId=" + barcode;
        // Asks for three entries per page, and the two item filters restrict results to new items
        // in fixed-price listings.
        url = url + "&paginationInput.entriesPerPage=3";
        url = url + "&itemFilter(0).name=Condition";
        url = url + "&itemFilter(0).value=New";
        url = url + "&itemFilter(1).name=ListingType";
        url = url + "&itemFilter(1).value=FixedPrice";
        return url;
    }

    /**
     * Lowercases the query and replaces each space with %20, so "Blue Mug" becomes "blue%20mug";
     * other characters are left as they are.
     */
    public String getEbayKeywords(String query) {
        query = query.toLowerCase();
        query = query.replace(" ","%20");
        return query;
    }

    //url for Search by Name
    public String requestURLByName(){
        // Same request as requestURL but using the keywords operation; it reads the keywords
        // field, which fillProductList sets first.
        url = "https://svcs.ebay.com/services/search/FindingService/v1";
        url = url + "?OPERATION-NAME=findItemsByKeywords";
        url = url + "&SERVICE-VERSION=1.13.0";
        url = url + "&SECURITY-APPNAME=YOUR_EBAY_APP_ID";
        url = url + "&GLOBAL-ID=EBAY-" + region;
        url = url + "&RESPONSE-DATA-FORMAT=XML";
        url = url + "&REST-PAYLOAD";
        url = url + "&keywords=" + getEbayKeywords(keywords);
        url = url + "&paginationInput.entriesPerPage=3";
        url = url + "&itemFilter(0).name=Condition";
        url = url + "&itemFilter(0).value=New";
        url = url + "&itemFilter(1).name=ListingType";
        url = url + "&itemFilter(1).value=FixedPrice";
        return url;
    }

    @Override
    public void fillProductList(final AndroidXMLParsingActivity context, final ListView productList, String format, String barcode, String keywords,
                                Integer typesearch) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        // The URL builders read these fields rather than parameters, so they must be assigned
        // before the URL is built.
        this.barcode = barcode;
        this.format = format;
        this.keywords = keywords;
        this.typesearch = typesearch;
        String URL = "";
        // typesearch 1 means barcode search and 2 keyword search; it is unboxed here, so it must
        // not be null, and any other value leaves URL empty.
        if (typesearch == 1){
            URL = requestURL();
        } else if (typesearch == 2){
            URL = requestURLByName();
        }
        Log.i("URL", URL);

        try {
            AppRestClient.get(URL, null, null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    final DatabaseHandler dbHandler = new DatabaseHandler(context);
                    // The handler reuses one result list across responses, so it is cleared first
                    // and then holds only this reply's items.
                    menItems.clear();
                    Log.i("Response: ", new String(responseBody));

                    XMLParser parser = new XMLParser();
                    String xml = new String(responseBody);

                    NodeList nl = parser.getDomElement(xml).getElementsByTagName(ELEM_TAG);
                    if (nl.getLength() != 0) {
                        // looping through all item nodes <item>
                        for (int i = 0; i < nl.getLength(); i++) {

                            Element e = (Element) nl.item(i);
                            //Skip items that have no converted current price
                            if (!parser.getValue(e, ITEM_PRICE).equals("")) {
                                // The price always gets a "$" prefix whatever the region, so
                                // "12.5" becomes "$12.5".
                                Product aux = new Product(parser.getValue(e, ITEM_GROUP), parser.getValue(e, ITEM_NAME), parser.getValue(e, ITEM_ID),
                                        "$" + parser.getValue(e, ITEM_PRICE));
                                aux.setUrl(parser.getValue(e, ITEM_DETAIL_URL));
                                aux.setIncoming(ITEM_INCOMING);
                                aux.setLogo(ITEM_LOGO);
                                aux.addUrlImage(parser.getValue(e, ITEM_URL));
                                aux.setRegion(region);
                                menItems.add(aux);
                            }
                        }
                        context.updateView(menItems);

                        // The count is read from the list view after updateView, and the first
                        // product's name becomes the history label; keyword searches store the
                        // format_keywords string in the format slot.
                        if (productList.getCount() > 0){
                            // if product was found, it is stored in the search history
                            if (typesearch == 1){
                                dbHandler.updateHistory(barcode, menItems.get(0).getName(), format);
                            }else if (typesearch == 2){
                                dbHandler.updateHistory(keywords, menItems.get(0).getName(), context.getString(R.string.format_keywords));
                            }
                        }
                    }
                    // The activity counts stores whose replies are still pending; this reply
                    // lowers it by one, so a value of 1 becomes 0 and this store was the last to
                    // answer.
                    int storeAvailable = context.getStoreAvailable() - 1;
                    Log.i("Store Available", String.valueOf(storeAvailable));

                    //Marking the product as NotFound in the search history
                    if (storeAvailable == 0 && productList.getCount() == 0){
                        // With no stores left and no rows shown, the query is saved with a blank
                        // name, which marks it as not found.
                        if (typesearch == 1){
                            dbHandler.updateHistory(barcode, "", format);
                        }else if (typesearch == 2){
                            dbHandler.updateHistory(keywords, "", context.getString(R.string.format_keywords));
                        }
                    }
                    // The new count is written back only after the history checks, which use the
                    // local value.
                    context.setStoreAvailable(storeAvailable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Failure also lowers the pending count so it can still reach zero, but writes
                    // no history entry and shows the HTTP status in a toast.
                    context.setStoreAvailable(context.getStoreAvailable() - 1);
                    Toast.makeText(context, "Error: " + statusCode, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e1) {
            // Exceptions thrown while starting the request are only logged.
            Log.e("Error", e1.getMessage());
        }
    }
}
