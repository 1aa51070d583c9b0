/*
 * Stand-in for the stores' servers, which can't be reached here: the Amazon Product Advertising
 * API (Version 2013-08-01, /onca/xml) of each marketplace webservices.amazon.<fr|de|it|es|co.uk|com>
 * and the eBay Finding API (svcs.ebay.com/services/search/FindingService/v1). The app sends its
 * requests here when the system property scanprice.stores holds this server's address
 * (AppRestClient); the first path segment is the host the request was meant for. Answers are
 * worked out from catalogue.txt beside this file, and the images it names are served from images/.
 * Run it from the project's root: java stubs/StoreServer.java [port]   (8089 by default)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers the app's store requests from catalogue rows read once at construction, each a
 * pipe-separated line whose first field is the site (an Amazon domain suffix or an eBay
 * GLOBAL-ID), followed by the item id, id type and id value, title, group, three prices and
 * comma-separated image names. handle routes each request on its first path segment to an image
 * file, to the signature check and then amazon, or to ebay; any other path gets 404. Both store
 * answers are built as XML from every matching row.
 */
public class StoreServer {

    /** The secret that AmazonSignedRequetsHelper signs with. */
    static final String AWS_SECRET_KEY = "YOUR_AWS_SECRET_KEY";
    static final Path DIR = Paths.get("stubs");
    static final String AMAZON = "webservices.amazon.";

    private final HttpServer server;
    private final List<String[]> catalogue = new ArrayList<>();

    private StoreServer(int port) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("catalogue.txt"))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                catalogue.add(line.split("\\|"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on port, or on a free port when port is 0. */
    public static StoreServer start(int port) throws IOException {
        return new StoreServer(port);
    }

    public static void main(String[] args) throws IOException {
        StoreServer stores = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stores stand-in on http://127.0.0.1:" + stores.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().split("/", 3);
        Map<String, String> query = new TreeMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
        }
        String self = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
        String host = path.length > 1 ? path[1] : "";
        String rest = path.length > 2 ? path[2] : "";
        Path image = DIR.resolve("images").resolve(rest);
        if (host.equals("images") && Files.isRegularFile(image)) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, 200, Files.readAllBytes(image));
        } else if (host.startsWith(AMAZON) && rest.equals("onca/xml")) {
            if (!signed(host, query)) {
                send(exchange, 403, "<ItemLookupErrorResponse><Error><Code>SignatureDoesNotMatch</Code></Error></ItemLookupErrorResponse>");
            } else {
                send(exchange, 200, amazon(host.substring(AMAZON.length()), query, self));
            }
        } else if (host.equals("svcs.ebay.com") && rest.equals("services/search/FindingService/v1")) {
            send(exchange, 200, ebay(query, self));
        } else {
            send(exchange, 404, "Not found");
        }
    }

    /** Signature version 2: HmacSHA256 of the request with its parameters sorted and encoded. */
    private static boolean signed(String host, Map<String, String> query) {
        Map<String, String> params = new TreeMap<>(query);
        String signature = params.remove("Signature");
        String canonical = params.entrySet().stream()
                .map(param -> encode(param.getKey()) + "=" + encode(param.getValue()))
                .collect(Collectors.joining("&"));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(AWS_SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // Only the signature is checked here. Timestamp and AWSAccessKeyId are never looked
            // at, so a request with an old timestamp or any key passes, unlike the real service,
            // which rejects expired timestamps.
            byte[] digest = mac.doFinal(("GET\n" + host + "\n/onca/xml\n" + canonical).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest).equals(signature);
        } catch (Exception e) {
            return false;
        }
    }

    private String amazon(String site, Map<String, String> query, String self) {
        String operation = query.getOrDefault("Operation", "");
        StringBuilder items = new StringBuilder();
        for (String[] offer : catalogue) {
            boolean found = operation.equals("ItemLookup")
                    ? offer[2].equals(query.get("IdType")) && offer[3].equals(query.get("ItemId"))
                    : operation.equals("ItemSearch") && matches(offer[4], query.getOrDefault("Keywords", "").split("_"));
            if (offer[0].equals(site) && found) {
                items.append("<Item><ASIN>").append(offer[1]).append("</ASIN>")
                        .append("<DetailPageURL>https://www.amazon.").append(site).append("/dp/").append(offer[1]).append("</DetailPageURL>")
                        .append("<ImageSets>");
                for (String image : offer[9].split(",")) {
                    items.append("<ImageSet><LargeImage><URL>").append(self).append(image).append("</URL></LargeImage></ImageSet>");
                }
                items.append("</ImageSets><ItemAttributes><ListPrice>").append(amazonPrice(site, offer[6]))
                        .append("</ListPrice><ProductGroup>").append(offer[5]).append("</ProductGroup><Title>")
                        .append(offer[4]).append("</Title></ItemAttributes>");
                if (!offer[7].equals("-")) {
                    items.append("<OfferSummary><LowestNewPrice>").append(amazonPrice(site, offer[7])).append("</LowestNewPrice></OfferSummary>");
                }
                if (!offer[8].equals("-")) {
                    items.append("<Offers><Offer><OfferListing><Price>").append(amazonPrice(site, offer[8]))
                            .append("</Price></OfferListing></Offer></Offers>");
                }
                items.append("</Item>");
            }
        }
        if (items.length() == 0) {
            items.append("<Request><Errors><Error><Code>AWS.ECommerceService.NoExactMatches</Code></Error></Errors></Request>");
        }
        return "<?xml version=\"1.0\"?><" + operation + "Response xmlns=\"http://webservices.amazon.com/AWSECommerceService/2013-08-01\"><Items>"
                + items + "</Items></" + operation + "Response>";
    }

    /** As each marketplace writes its prices: "EUR 12,50", "£12.50" or "$12.50". */
    private static String amazonPrice(String site, String amount) {
        String formatted = site.equals("co.uk") ? "\u00A3" + amount
                : site.equals("com") ? "$" + amount
                : "EUR " + amount.replace('.', ',');
        return "<FormattedPrice>" + formatted + "</FormattedPrice>";
    }

    private String ebay(Map<String, String> query, String self) {
        String operation = query.getOrDefault("OPERATION-NAME", "");
        // Only entriesPerPage is honoured. No pageNumber is read and no paginationOutput element
        // is written, whereas the real Finding API returns pagination details with each result.
        int limit = Integer.parseInt(query.getOrDefault("paginationInput.entriesPerPage", "100"));
        StringBuilder items = new StringBuilder();
        int count = 0;
        for (String[] offer : catalogue) {
            boolean found = operation.equals("findItemsByProduct")
                    ? offer[2].equals(query.get("productId.@type")) && offer[3].equals(query.get("productId"))
                    : operation.equals("findItemsByKeywords") && matches(offer[4], query.getOrDefault("keywords", "").split(" "));
            if (offer[0].equals(query.get("GLOBAL-ID")) && found && count < limit) {
                count++;
                items.append("<item><itemId>").append(offer[1]).append("</itemId><title>").append(offer[4])
                        .append("</title><primaryCategory><categoryName>").append(offer[5]).append("</categoryName></primaryCategory>")
                        .append("<galleryURL>").append(self).append(offer[9].split(",")[0]).append("</galleryURL>")
                        .append("<viewItemURL>https://www.ebay.com/itm/").append(offer[1]).append("</viewItemURL>")
                        .append("<sellingStatus><convertedCurrentPrice currencyId=\"USD\">").append(offer[6])
                        .append("</convertedCurrentPrice></sellingStatus></item>");
            }
        }
        return "<?xml version=\"1.0\"?><" + operation + "Response xmlns=\"http://www.ebay.com/marketplace/search/v1/services\"><ack>Success</ack>"
                + "<searchResult count=\"" + count + "\">" + items + "</searchResult></" + operation + "Response>";
    }

    /** True when every keyword is one of the title's words, case aside. */
    private static boolean matches(String title, String[] keywords) {
        List<String> words = Arrays.asList(title.toLowerCase().split(" "));
        return Arrays.stream(keywords).allMatch(keyword -> !keyword.isEmpty() && words.contains(keyword.toLowerCase()));
    }

    private static void send(HttpExchange exchange, int status, String xml) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        send(exchange, status, xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
