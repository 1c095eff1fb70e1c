/*
 * Stand-in for the product service behind the catalog screens (the applet's serviceEndpoint):
 * GET /products/service?{request}={JSON}&account&campaign, where the request is productJson
 * ({"allProducts":"ALL"} or a category name: the products), productDetailJson ({"productCode"}:
 * overview, specifications and features) or productDataSheetJson ({"productCode"}: the data
 * sheets). An unknown account, request or product code answers
 * {"STATUS":"Failed","DESCRIPTION":…}. Each account's catalogue: stubs/data/products/{account}.json.
 */
package com.dalralia.stub;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

class CatalogService {

    private final StubServer server;

    CatalogService(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/products/service", this::request);
    }

    private void request(StubServer.Request r) throws Exception {
        String account = r.param("account");
        File file = server.data("products/" + account + ".json");
        if (account == null || account.contains("/") || !file.isFile()) {
            failed(r, "Unknown account " + account + ".");
            return;
        }
        JSONObject catalogue = new JSONObject(server.readData("products/" + account + ".json"));
        if (r.param("productJson") != null) {
            String scope = new JSONObject(r.param("productJson")).optString("allProducts");
            JSONArray products = catalogue.getJSONArray("products");
            JSONArray result = new JSONArray();
            for (int i = 0; i < products.length(); i++) {
                if (scope.equals("ALL") || scope.equals(products.getJSONObject(i).getString("CATEGORY"))) {
                    result.put(products.getJSONObject(i));
                }
            }
            r.send(200, "application/json", result.toString());
            return;
        }
        String part = r.param("productDetailJson") != null ? "details" : r.param("productDataSheetJson") != null ? "datasheets" : null;
        if (part == null) {
            failed(r, "Unknown request.");
            return;
        }
        String code = new JSONObject(r.param(part.equals("details") ? "productDetailJson" : "productDataSheetJson")).optString("productCode");
        if (!catalogue.getJSONObject("details").has(code)) {
            failed(r, "Unknown product code " + code + ".");
        } else if (part.equals("details")) {
            r.send(200, "application/json", new JSONArray().put(catalogue.getJSONObject("details").getJSONObject(code)).toString());
        } else {
            JSONArray sheets = catalogue.getJSONObject("datasheets").optJSONArray(code);
            r.send(200, "application/json", (sheets == null ? new JSONArray() : sheets).toString());
        }
    }

    private static void failed(StubServer.Request r, String description) throws Exception {
        r.send(200, "application/json", new JSONObject().put("STATUS", "Failed").put("DESCRIPTION", description).toString());
    }
}
