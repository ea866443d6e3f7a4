// Stand-in for the app's portal and CRM servers, used by the README start command and the tests.
// This part holds the seed catalogue and answers the portal endpoints (all GET, under /portal/).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static backend.BackendServer.fail;
import static backend.BackendServer.filter;
import static backend.BackendServer.find;
import static backend.BackendServer.ok;
import static backend.BackendServer.str;

/** Categories, offers, base services, slides, price lists, cities, areas and providers, read-only. */
final class Catalog {
    final String minVersion;
    final JsonArray categories, offers, baseServices, slides, cities, areas, providers;
    private final JsonObject priceLists;

    Catalog(JsonObject seed) {
        minVersion = str(seed, "appMinVersion");
        categories = seed.getAsJsonArray("categories");
        offers = seed.getAsJsonArray("offers");
        baseServices = seed.getAsJsonArray("baseServices");
        slides = seed.getAsJsonArray("slides");
        cities = seed.getAsJsonArray("cities");
        areas = seed.getAsJsonArray("areas");
        providers = seed.getAsJsonArray("providers");
        priceLists = seed.getAsJsonObject("priceLists");
    }

    BackendServer.Res handle(String rest) {
        String[] seg = rest.split("/", 2);
        String arg = seg.length > 1 ? seg[1] : "";
        switch (seg[0].toLowerCase()) {
            case "servicecategory": // ServiceCategory/GetAll
                return arg.equalsIgnoreCase("GetAll") ? ok(categories) : fail(404, "unknown: " + rest);
            case "getsliderimage":
                return ok(slides);
            case "getserviceofferbyid":
                return ok(filter("Id", arg, offers, baseServices));
            case "getserviceoffer":
                return ok(filter("ServiceCategoryId", arg, offers, baseServices));
            case "getalloffers":
                return ok(offers);
            case "randomoffers": {
                List<JsonElement> all = new ArrayList<>();
                offers.forEach(all::add);
                Collections.shuffle(all);
                JsonArray out = new JsonArray();
                all.stream().limit(3).forEach(out::add);
                return ok(out);
            }
            case "getpricelist":
                return ok(priceLists.has(arg) ? priceLists.get(arg) : new JsonArray());
            default:
                return fail(404, "unknown portal endpoint: " + rest);
        }
    }

    /** The offer or base service with this id, or null. */
    JsonObject offer(String id) {
        JsonObject o = find(offers, "Id", id);
        return o != null ? o : find(baseServices, "Id", id);
    }

    /** The service an order is for: the given offer if known, else the category's base service or first offer. */
    JsonObject serviceFor(String categoryId, String offerId) {
        JsonObject o = offer(offerId);
        if (o != null) return o;
        JsonArray inCategory = filter("ServiceCategoryId", categoryId, baseServices, offers);
        return inCategory.size() == 0 ? null : inCategory.get(0).getAsJsonObject();
    }

    /** The price-list row with this id in any category, or null. */
    JsonObject priceRow(String id) {
        for (String category : priceLists.keySet()) {
            JsonObject row = find(priceLists.getAsJsonArray(category), "Id", id);
            if (row != null) return row;
        }
        return null;
    }

    String areaName(String areaId) {
        return str(find(areas, "Id", areaId), "AreaName");
    }

    JsonObject provider(String id) {
        return find(providers, "Id", id);
    }
}
