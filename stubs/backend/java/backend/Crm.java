// Stand-in for the app's portal and CRM servers, used by the README start command and the tests.
// This part answers the CRM endpoints (under /crm/): customers, verification codes, orders, coupons, wallet.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static backend.BackendServer.blank;
import static backend.BackendServer.fail;
import static backend.BackendServer.filter;
import static backend.BackendServer.find;
import static backend.BackendServer.money;
import static backend.BackendServer.num;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.str;

/** CRM state in memory, seeded from seed.json and changed by what the app posts. */
final class Crm {
    /** Every key the order lists read; absent values go out as JSON null. */
    private static final String[] ORDER_KEYS = {"CustomerRequestCancel", "CustomerRequestChangeDate", "Id",
            "OrderNumber", "Mobile", "Telephone", "CustomAddress", "CityId", "AreaId", "Area", "ServiceCategoryId",
            "ServiceOfferId", "ServiceProviderId", "CheckingDate", "AlternativeDate", "StartDate", "EndDate",
            "OrderStatusId", "OrderSourceId", "OrderChannelId", "TotalPrice", "TransportationFees",
            "FeedbackDescription", "OrderRating", "Notes", "IsBlackList", "FullName", "SpMobile", "OfferTitle",
            "OfferImage", "PlaceOfExecution", "OrderDate", "OrderTime", "DiscountPercent", "DiscountAmount",
            "PaidAmount", "Pictures"};
    /** Done ("29", "1037", "1036") and cancelled ("31") orders are previous orders; all others are in progress. */
    private static final List<String> CLOSED = Arrays.asList("29", "1037", "1036", "31");

    private final BackendServer server;
    private final Catalog cat;
    private final JsonArray customers, orders, discounts, recharges;
    private final double walletMax;
    private final Map<String, Integer> codeCounts = new HashMap<>();    // codeId -> CodeCount
    private final Map<String, String> lastCode = new HashMap<>();       // mobile -> last code sent
    private final Map<String, String> codeIds = new HashMap<>();        // mobile -> its one codeId
    private final Map<String, JsonObject> orderCoupon = new HashMap<>(); // OrderId -> accepted discount code
    private final Random random = new Random();
    private int nextCodeId = 501, nextOrderId, nextCustomerId;

    Crm(JsonObject seed, Catalog cat, BackendServer server) {
        this.server = server;
        this.cat = cat;
        customers = seed.getAsJsonArray("customers");
        orders = seed.getAsJsonArray("orders");
        discounts = seed.getAsJsonArray("discountCodes");
        recharges = seed.getAsJsonArray("rechargeCodes");
        walletMax = seed.get("walletMax").getAsDouble();
        for (JsonElement c : customers) nextCustomerId = Math.max(nextCustomerId, c.getAsJsonObject().get("Id").getAsInt() + 1);
        for (JsonElement o : orders) nextOrderId = Math.max(nextOrderId, (int) num(str(o.getAsJsonObject(), "Id")) + 1);
    }

    BackendServer.Res handle(BackendServer.Req q, String rest) {
        String[] seg = rest.split("/", 2);
        String arg = seg.length > 1 ? seg[1] : "";
        switch (seg[0].toLowerCase()) {
            case "city": // City/GetAll
                return arg.equalsIgnoreCase("GetAll") ? ok(cat.cities) : fail(404, "unknown: " + rest);
            case "getareabycity":
                return ok(filter("CityId", arg, cat.areas));
            case "createverificationcode":
                return createCode(q);
            case "validateverificationcode": {
                String mobile = q.str("mobile"), code = q.str("code");
                if (code == null || !code.equals(lastCode.get(mobile))) return ok("Invalid code");
                JsonObject c = find(customers, "Mobile", mobile);
                if (c != null) c.addProperty("Verified", true);
                return ok("Success");
            }
            case "checkcodecount": {
                Integer count = codeCounts.get(arg);
                return ok(obj("CodeCount", count == null ? null : String.valueOf(count)));
            }
            case "customerprofile": {
                JsonObject c = customer(q);
                JsonArray out = new JsonArray();
                if (c != null) out.add(obj("Id", c.get("Id"), "CustomerGuid", c.get("CustomerGuid"), "FullName", c.get("FullName"),
                        "Mobile", c.get("Mobile"), "Email", c.get("Email"), "Address", c.get("Address"),
                        "CityId", c.get("CityId"), "AreaId", c.get("AreaId")));
                return ok(out);
            }
            case "put":
                return updateProfile(q);
            case "postorder":
                return postOrder(q);
            case "postorderorderdetails":
                return orderDetails(q);
            case "inprogressorders":
                return orderList(q, false);
            case "oldorders":
                return orderList(q, true);
            case "getassignedspdata": {
                JsonObject sp = cat.provider(arg);
                return sp == null ? fail(404, "unknown service provider " + arg)
                        : ok(obj("FullName", sp.get("FullName"), "NationalIdNumber", sp.get("NationalIdNumber"), "SpPicture", sp.get("SpPicture")));
            }
            case "checkpromocode":
                return checkPromo(q);
            case "customerdiscountpromocodes":
            case "customerreferralcode":
            case "customerwalletbalance":
            case "customerwalletpromocodes":
                return records(q, seg[0].toLowerCase());
            default:
                return fail(404, "unknown CRM endpoint: " + rest);
        }
    }

    /** The customer's own records: discount codes, referral code, wallet balance and redeemed recharge codes. */
    private BackendServer.Res records(BackendServer.Req q, String name) {
        JsonObject c = customer(q);
        if (c == null) return fail(400, "unknown customer");
        String guid = str(c, "CustomerGuid");
        JsonArray out = new JsonArray();
        if (name.equals("customerreferralcode")) return ok("TK" + guid.replace("-", "").substring(0, 6).toUpperCase());
        if (name.equals("customerwalletbalance")) return ok(obj("Balance", c.get("Balance").getAsDouble()));
        if (name.equals("customerwalletpromocodes")) {
            for (JsonElement e : filter("RedeemedBy", guid, recharges)) {
                JsonObject r = e.getAsJsonObject();
                out.add(obj("Code", r.get("Code"), "WalletPromoAmount", r.get("Amount"), "ExpiryDate", r.get("ExpiryDate")));
            }
            return ok(out);
        }
        for (JsonElement e : discounts) { // customerdiscountpromocodes: the unexpired ones and those this customer used
            JsonObject d = e.getAsJsonObject();
            if (expired(d) && !used(c, d)) continue;
            boolean percent = "Percentage".equals(str(d, "discountType"));
            out.add(obj("Code", d.get("Code"), "Name", d.get("Name"),
                    "DiscountPercentage", percent ? str(d, "DiscountPercent") + "%" : "0",
                    "ExpiryDate", d.get("ExpiryDate"), "Amount", percent ? "0" : str(d, "amount")));
        }
        return ok(out);
    }

    /** The customer named by customerGuid (any case), else by Mobile, or null. */
    private JsonObject customer(BackendServer.Req q) {
        JsonObject c = find(customers, "CustomerGuid", q.str("customerGuid"));
        return c != null ? c : find(customers, "Mobile", q.str("Mobile"));
    }

    private JsonObject newCustomer(String mobile) {
        JsonObject c = obj("Id", nextCustomerId++, "CustomerGuid", UUID.randomUUID().toString(), "FullName", null,
                "Mobile", mobile, "Telephone", null, "Email", null, "Address", null, "CityId", null, "AreaId", null,
                "Balance", 0, "Verified", false, "UsedDiscounts", new JsonArray());
        customers.add(c);
        return c;
    }

    /** Copies the non-blank request values onto the customer: request key, then customer key, pairwise. */
    private static void copy(BackendServer.Req q, JsonObject c, String... keys) {
        for (int i = 0; i < keys.length; i += 2) {
            String v = q.str(keys[i]);
            if (!blank(v)) c.addProperty(keys[i + 1], v);
        }
    }

    private BackendServer.Res createCode(BackendServer.Req q) {
        String mobile = q.str("Mobile");
        if (blank(mobile)) return fail(400, "Mobile is required");
        JsonObject c = find(customers, "Mobile", mobile);
        if (c == null) c = newCustomer(mobile);
        copy(q, c, "CustomerFullName", "FullName", "Address", "Address", "CityId", "CityId", "AreaId", "AreaId",
                "Email", "Email", "Telephone", "Telephone");
        String code = String.valueOf(1000 + random.nextInt(9000));
        lastCode.put(mobile, code);
        server.sms(mobile, "your code is " + code);
        // One code record per mobile: a resend keeps its codeId, which the app stores once and asks
        // CheckCodeCount about, and sets its CodeCount.
        String codeId = codeIds.computeIfAbsent(mobile, m -> String.valueOf(nextCodeId++));
        int count;
        try {
            count = Integer.parseInt(q.str("CodeCount"));
        } catch (NumberFormatException notNumeric) {
            count = 1;
        }
        codeCounts.put(codeId, count);
        return ok(obj("codeId", codeId, "customerGuid", c.get("CustomerGuid")));
    }

    private BackendServer.Res updateProfile(BackendServer.Req q) {
        JsonObject c = customer(q);
        if (c == null) return fail(404, "unknown customer");
        copy(q, c, "FullName", "FullName", "Mobile", "Mobile", "Email", "Email", "Address", "Address",
                "CityId", "CityId", "AreaId", "AreaId", "RegistrationId", "RegistrationId");
        return ok(obj("Id", c.get("Id"), "FullName", c.get("FullName"), "Mobile", c.get("Mobile"), "Email", c.get("Email"),
                "Address", c.get("Address"), "CityId", (int) num(str(c, "CityId")), "AreaId", (int) num(str(c, "AreaId"))));
    }

    private BackendServer.Res postOrder(BackendServer.Req q) {
        String mobile = q.str("Mobile"), categoryId = q.str("serviceCategoryId");
        if (blank(mobile) || blank(categoryId)) return fail(400, "Mobile and serviceCategoryId are required");
        JsonObject service = cat.serviceFor(categoryId, q.str("serviceOfferId"));
        if (service == null) return fail(400, "unknown service category " + categoryId);
        JsonObject c = customer(q);
        if (c == null) {
            c = newCustomer(mobile);
            copy(q, c, "CustomerFullName", "FullName", "Address", "Address", "CityId", "CityId", "AreaId", "AreaId",
                    "Email", "Email", "Telephone", "Telephone");
        }
        String id = String.valueOf(nextOrderId++);
        JsonObject o = obj("Id", id, "OrderNumber", "TK" + id, "CustomerGuid", c.get("CustomerGuid"), "Mobile", mobile,
                "Telephone", c.get("Telephone"), "CustomAddress", c.get("Address"), "CityId", c.get("CityId"),
                "AreaId", c.get("AreaId"), "ServiceCategoryId", categoryId, "ServiceOfferId", service.get("Id"),
                "OrderStatusId", "1", "OrderSourceId", q.str("ApiSource"), "OrderChannelId", "1",
                "TotalPrice", service.get("Price"), "TransportationFees", "0", "CustomerRequestCancel", false,
                "CustomerRequestChangeDate", false, "IsBlackList", false, "OfferTitle", service.get("Title"),
                "OfferImage", service.get("Image"), "OrderDate", LocalDate.now().toString(),
                "OrderTime", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")), "Pictures", new JsonArray());
        copy(q, o, "Telephone", "Telephone", "Address", "CustomAddress", "CityId", "CityId", "AreaId", "AreaId");
        orders.add(o);
        return ok(obj("Id", id, "CustomerGuid", c.get("CustomerGuid")));
    }

    private BackendServer.Res orderDetails(BackendServer.Req q) {
        JsonObject o = find(orders, "Id", q.str("OrderId"));
        if (o == null) return fail(404, "unknown order " + q.str("OrderId"));
        double total = 0;
        JsonArray chosen = new JsonArray();
        JsonElement ids = q.params.get("PriceListIds");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                JsonObject row = cat.priceRow(BackendServer.text(e));
                if (row != null) {
                    total += num(str(row, "PriceFrom"));
                    chosen.add(row);
                }
            }
        }
        if (chosen.size() == 0) total = num(str(cat.offer(str(o, "ServiceOfferId")), "Price"));
        String percent = null, amount = null;
        JsonObject coupon = orderCoupon.get(str(o, "Id"));
        if (coupon != null && "Percentage".equals(str(coupon, "discountType"))) {
            percent = str(coupon, "DiscountPercent");
            total = total * (100 - num(percent)) / 100;
        } else if (coupon != null && total >= num(str(coupon, "minValue"))) {
            amount = str(coupon, "amount");
            total = Math.max(0, total - num(amount));
        }
        o.add("PriceListItems", chosen);
        o.addProperty("TotalPrice", money(total));
        o.addProperty("DiscountPercent", percent);
        o.addProperty("DiscountAmount", amount);
        copy(q, o, "CheckingDate", "CheckingDate", "Notes", "Notes");
        return ok("شكراً لك! تم استلام طلبك رقم " + str(o, "OrderNumber")
                + " بنجاح، وسيتواصل معك فريق تاسكتي قريباً لتأكيد موعد الزيارة.");
    }

    private BackendServer.Res orderList(BackendServer.Req q, boolean previous) {
        JsonArray out = new JsonArray();
        JsonObject c = customer(q);
        if (c == null) return ok(out);
        for (JsonElement e : filter("CustomerGuid", str(c, "CustomerGuid"), orders)) {
            JsonObject o = e.getAsJsonObject();
            if (CLOSED.contains(str(o, "OrderStatusId")) != previous) continue;
            JsonObject sp = cat.provider(str(o, "ServiceProviderId"));
            JsonObject service = cat.offer(str(o, "ServiceOfferId"));
            JsonObject row = new JsonObject();
            for (String k : ORDER_KEYS) row.add(k, o.has(k) ? o.get(k) : null);
            row.addProperty("Area", cat.areaName(str(o, "AreaId")));
            if (!o.has("FullName")) row.addProperty("FullName", str(sp, "FullName"));
            if (!o.has("SpMobile")) row.addProperty("SpMobile", str(sp, "Mobile"));
            if (!o.has("OfferTitle")) row.addProperty("OfferTitle", str(service, "Title"));
            if (!o.has("OfferImage")) row.addProperty("OfferImage", str(service, "Image"));
            if (!o.has("Pictures")) row.add("Pictures", new JsonArray());
            if (previous) {
                row.addProperty("TotalPrice", num(str(o, "TotalPrice")));
                row.remove("DiscountPercent");
                row.remove("DiscountAmount");
            } else {
                row.remove("PaidAmount");
            }
            out.add(row);
        }
        return ok(out);
    }

    private BackendServer.Res checkPromo(BackendServer.Req q) {
        JsonObject c = customer(q);
        String code = q.str("Code");
        if (c == null || blank(code)) return fail(400, "unknown customer or no code");
        if (q.flag("IsWallet")) {
            JsonObject r = find(recharges, "Code", code);
            if (r == null || expired(r) || r.has("RedeemedBy")) return fail(400, "invalid, expired or used recharge code");
            double balance = c.get("Balance").getAsDouble() + num(str(r, "Amount"));
            if (balance > walletMax) return fail(400, "wallet maximum " + money(walletMax) + " exceeded");
            c.addProperty("Balance", balance);
            r.add("RedeemedBy", c.get("CustomerGuid"));
            return ok("Code Valid");
        }
        if (q.flag("IsDiscount")) {
            JsonObject d = find(discounts, "Code", code);
            if (d == null || expired(d) || used(c, d)) return fail(400, "invalid, expired or used discount code");
            c.getAsJsonArray("UsedDiscounts").add(str(d, "Code"));
            if (!blank(q.str("OrderId"))) orderCoupon.put(q.str("OrderId"), d);
            return ok("Percentage".equals(str(d, "discountType"))
                    ? obj("discountType", "Percentage", "DiscountPercent", d.get("DiscountPercent"))
                    : obj("discountType", "Amount", "amount", d.get("amount"), "_discountAmountMinValue", d.get("minValue")));
        }
        return fail(400, "IsDiscount or IsWallet must be true");
    }

    private static boolean expired(JsonObject code) {
        return LocalDateTime.parse(str(code, "ExpiryDate")).isBefore(LocalDateTime.now());
    }

    private static boolean used(JsonObject customer, JsonObject discount) {
        for (JsonElement e : customer.getAsJsonArray("UsedDiscounts")) {
            if (e.getAsString().equalsIgnoreCase(str(discount, "Code"))) return true;
        }
        return false;
    }
}
