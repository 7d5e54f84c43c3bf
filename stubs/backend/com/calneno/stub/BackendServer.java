// Stand-in for the dealer backend (Service1.svc/*, *.php, photos/*), which can't be reached from here.
// Serves the relative paths of webservice/ApiServiceInterface.kt from an in-memory Store seeded from seed.json.
package com.calneno.stub;

import com.calneno.stub.Store.Account;
import com.calneno.stub.Store.Activity;
import com.calneno.stub.Store.Address;
import com.calneno.stub.Store.Company;
import com.calneno.stub.Store.Dealer;
import com.calneno.stub.Store.DownPayment;
import com.calneno.stub.Store.Invoice;
import com.calneno.stub.Store.ItemGroup;
import com.calneno.stub.Store.LedgerEntry;
import com.calneno.stub.Store.Line;
import com.calneno.stub.Store.Notification;
import com.calneno.stub.Store.Order;
import com.calneno.stub.Store.Otp;
import com.calneno.stub.Store.Payment;
import com.calneno.stub.Store.ProblemType;
import com.calneno.stub.Store.Product;
import com.calneno.stub.Store.ServiceCall;
import com.calneno.stub.Store.Solution;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import static com.calneno.stub.Store.fmt;
import static com.calneno.stub.Store.money;
import static com.calneno.stub.Store.num;
import static com.calneno.stub.Store.round2;
import static com.calneno.stub.Store.today;

/**
 * Answers the dealer app's HTTP paths on the loopback address from one in-memory Store loaded from
 * a seed file, so every change is lost when the process ends. Each request takes the store's lock,
 * runs one handler chosen by route, and returns a JSON envelope built by env; unknown paths give
 * 404. Nothing leaves the process: OTPs and temporary passwords are printed to standard output,
 * uploads stay in a map, and document PDFs are generated on request as a single page of text.
 */
public class BackendServer {

    /** The fixed value ApiServiceCall sends in the Authorization header. */
    public static final String AUTH = "Basic API_CREDENTIALS_PLACEHOLDER";
    /** Paths the app calls without Authorization (PostDeviceData is checked only when the header is sent). */
    private static final Set<String> OPEN = Set.of("customer_Registration.php", "CustomerRegistration.php", "register.php",
            "banner.php", "Service1.svc/PostDeviceData");
    private static final Pattern GSTIN = Pattern.compile("\\d{2}[A-Z]{5}\\d{4}[A-Z][1-9A-Z]Z[0-9A-Z]");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Store store;
    private final HttpServer http;

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8765);
        System.out.println("Dealer backend stand-in at " + start(port).baseUrl());
    }

    /** Starts a server with a fresh store read from the seed file (system property backend.seed); port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    private BackendServer(int port) throws Exception {
        store = Store.load(Path.of(System.getProperty("backend.seed", "stubs/backend/seed.json")));
        // Binds only the loopback address, so only clients on this machine reach it; a backlog of
        // 0 leaves the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() { http.stop(0); }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** The live store; lock on it while reading if requests may be running. */
    public Store store() { return store; }

    /** The last OTP issued for a mobile number (null if none). */
    public String lastOtp(String mobile) {
        synchronized (store) {
            Otp o = store.otps.get(mobile);
            return o == null ? null : o.code;
        }
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private static final class Req {
        final String path, host;
        final Map<String, String> q = new HashMap<>();
        final byte[] body;

        Req(String path, String rawQuery, byte[] body, String host) {
            this.path = path;
            this.body = body;
            this.host = host;
            if (rawQuery != null)
                for (String kv : rawQuery.split("&")) {
                    int i = kv.indexOf('=');
                    String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
                    q.put(k, v);
                }
        }

        String q(String k) { return q.getOrDefault(k, ""); }

        JsonObject json() {
            JsonElement e = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            boolean open = OPEN.contains(path) || path.startsWith("photos/") || path.startsWith("files/");
            // Open paths pass without a header, but once any Authorization header is sent it must
            // equal AUTH; every other path gives 401 on a missing or different header. For
            // example, banner.php with no header passes, and with a wrong one it fails.
            if ((!open || auth != null) && !AUTH.equals(auth)) {
                send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(path, ex.getRequestURI().getRawQuery(), ex.getRequestBody().readAllBytes(),
                    host == null ? "127.0.0.1:" + port() : host);
            if (path.startsWith("files/")) {
                byte[] pdf;
                synchronized (store) { pdf = documentPdf(path.substring(6)); }
                if (pdf == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/pdf", pdf);
                return;
            }
            Object out;
            // Routing runs under the store lock, so requests are handled one at a time and
            // handlers change Store without further locking.
            synchronized (store) { out = route(r); }
            if (out == null) send(ex, 404, "text/plain", ("No such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any handler exception becomes a 500 whose body is the exception text; the stack
            // trace goes to standard error.
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private Object route(Req r) {
        if (r.path.startsWith("photos/UploadPhoto/")) return upload(r);
        switch (r.path) {
            case "Service1.svc/GETLogin": return login(r);
            case "CustomerRegistration.php": return dealerLogin(r);
            case "customer_Registration.php": return mobileLogin(r);
            case "register.php": return register(r);
            case "Service1.svc/PostDeviceData": return deviceData(r);
            case "Service1.svc/ForgotPassword": return forgotPassword(r);
            case "Service1.svc/ChangePassword": return changePassword(r);
            case "banner.php": return store.banners;
            case "Service1.svc/GETAllBrands": return brands(r);
            case "Service1.svc/GetAllCategories": return categories(r);
            case "Service1.svc/GetAllItemGroups": return itemGroups(r);
            case "Service1.svc/GETSubCategory": return subCategories(r);
            case "Service1.svc/GETAllProducts": return products(r, false);
            case "GetFrequentlyOrderedProducts.php": return products(r, true);
            case "Service1.svc/GETFlashSale": return flashSale(r);
            case "Service1.svc/GETProductImage": return productByCode(r);
            case "Offer.php": return offers(r);
            case "Service1.svc/GETAllOpenSalesOrders": return orderList(r, true);
            case "Service1.svc/GETAllClosedSalesOrders": return orderList(r, false);
            case "Service1.svc/GETSalesOrderData": return orderDetail(r);
            case "GetDeliveryDate.php": return deliveryDate(r);
            case "Service1.svc/GETCustomerAddresses": return addresses(r);
            case "Service1.svc/POSTSalesOrder": return postOrder(r.json());
            case "Service1.svc/UpdateSalesOrder": return updateOrder(r.json());
            case "Service1.svc/CancelSalesOrder": return cancelOrder(r.json());
            case "Service1.svc/GETCustomerOutstanding": return outstanding(r);
            case "Service1.svc/GETAllOpenInvoices": return openInvoices(r);
            case "Service1.svc/GETInvoiceData": return invoiceDetail(r);
            case "accountstatement.php": return statement(r);
            case "documents/download": return documentLink(r);
            case "Service1.svc/POSTARDownPaymentReq": return downPaymentRequest(r.json());
            case "Service1.svc/GETSalesOrderPaymentData": return downPaymentData(r);
            case "Service1.svc/POSTIncomingPayment": return payment(r.json(), false);
            case "Service1.svc/POSTIncomingPaymentAgainstAR": return payment(r.json(), true);
            case "Service1.svc/GETAllServiceCallItems": return problemTypes(r);
            case "Service1.svc/GETAllServiceCalls": return complaints(r);
            case "Service1.svc/POSTServiceCall": return postComplaint(r.json());
            case "Service1.svc/GETSMSNotification": return notifications(r);
            case "Service1.svc/POSTSMSNotification": return readNotification(r.json());
            case "contactus.php": return contactUs(r);
            default: return null;
        }
    }

    // ---- login, registration, device, passwords ------------------------------------------------

    /** E01: legacy e-mail + password login. */
    private Object login(Req r) {
        Dealer d = user(r.q("UserName"));
        if (d == null || d.Accounts.isEmpty() || d.Password.isEmpty() || !d.Password.equals(r.q("Password")))
            return env(0, "Invalid user name or password", "CustomerName", "", "DBID", "", "Encrypt", "", "Type", "");
        Account a = d.Accounts.get(0);
        return env(1, "Login successful", "CustomerCode", a.CustomerCode, "CustomerName", d.CustomerName, "DBID", a.DBID,
                "Encrypt", "", "Type", "Dealer");
    }

    /** E02: legacy GSTIN flow: GSTIN only lists the customers, +UserName (e-mail) sends an OTP, +OTP verifies it. */
    private Object dealerLogin(Req r) {
        String gstin = r.q("GSTIN").trim().toUpperCase(), name = r.q("UserName").trim(), otp = r.q("OTP").trim();
        List<Dealer> found = new ArrayList<>();
        for (Dealer d : store.dealers) if (d.GSTIN.equalsIgnoreCase(gstin) && "Approved".equals(d.Status)) found.add(d);
        if (found.isEmpty()) return env(0, "GSTIN not registered", "gstin", gstin);
        if (name.isEmpty()) {
            List<Object> customers = new ArrayList<>();
            for (Dealer d : found) customers.addAll(customers(d));
            return env(1, "Select your e-mail", "gstin", gstin, "Customer", customers);
        }
        for (Dealer d : found)
            if (d.Email.equalsIgnoreCase(name) || d.Mobile.equals(name)) return otp.isEmpty() ? issueOtp(d) : verifyOtp(d, otp);
        return env(0, "User name does not match this GSTIN", "gstin", gstin);
    }

    /** E03 (no OTP parameter: send an OTP) and E04 (OTP given: verify it). */
    private Object mobileLogin(Req r) {
        String mobile = r.q("UserName").trim();
        if (!mobile.matches("\\d{10}")) return env(0, "Enter a valid 10-digit mobile number");
        Dealer d = store.dealer(mobile);
        if (d == null) return env(0, "Mobile number not registered");
        if (!"Approved".equals(d.Status)) return env(0, "Your registration is pending approval");
        return r.q.containsKey("OTP") ? verifyOtp(d, r.q("OTP").trim()) : issueOtp(d);
    }

    private Object issueOtp(Dealer d) {
        Otp o = new Otp();
        // The OTP is four random digits, zero-padded (42 becomes 0042), and is valid for five
        // minutes. It is only printed and kept for lastOtp; no SMS is sent.
        o.code = String.format("%04d", random.nextInt(10000));
        o.expires = System.currentTimeMillis() + 5 * 60_000;
        store.otps.put(d.Mobile, o);
        System.out.println("OTP for " + d.Mobile + ": " + o.code);
        return env(1, "OTP sent to ******" + d.Mobile.substring(Math.max(0, d.Mobile.length() - 4)),
                "UserName", d.Mobile, "CustomerName", d.CustomerName);
    }

    private Object verifyOtp(Dealer d, String code) {
        Otp o = store.otps.get(d.Mobile);
        if (o == null || o.used) return env(0, "Please request a new OTP");
        if (System.currentTimeMillis() > o.expires) return env(0, "OTP expired, please request a new one");
        if (!o.code.equals(code)) {
            // The fifth wrong code uses up the OTP, so even the right one is then refused until a
            // new one is issued.
            if (++o.attempts >= 5) o.used = true;
            return env(0, "Invalid OTP");
        }
        o.used = true;
        return env(1, "Login successful", "gstin", d.GSTIN, "UserName", d.Mobile, "CustomerName", d.CustomerName,
                "Customer", customers(d));
    }

    private static List<Object> customers(Dealer d) {
        List<Object> list = new ArrayList<>();
        for (Account a : d.Accounts)
            list.add(map("CustomerName", d.CustomerName, "CustomerCode", a.CustomerCode, "DBID", a.DBID, "E_Mail", d.Email));
        return list;
    }

    /** E05/E06: a registration request becomes a pending dealer. */
    private Object register(Req r) {
        String person = r.q("ContactPerson").trim(), trade = r.q("TradeName").trim(), gstin = r.q("GSTIN").trim().toUpperCase(),
                phone = r.q("Phone").trim(), email = r.q("Email").trim();
        String err = person.isEmpty() || trade.isEmpty() ? "Contact person and trade name are required"
                : !GSTIN.matcher(gstin).matches() ? "Invalid GSTIN"
                : !phone.matches("\\d{10}") ? "Enter a valid 10-digit mobile number"
                : r.q.containsKey("Email") && !email.contains("@") ? "Enter a valid e-mail" : null;
        // The duplicate check runs only when every field is valid, so a malformed request reports
        // its field error first.
        for (Dealer d : store.dealers)
            if (err == null && (d.Mobile.equals(phone) || d.GSTIN.equalsIgnoreCase(gstin))) err = "Mobile number or GSTIN already registered";
        if (err != null) return List.of(env(0, err));
        Dealer d = new Dealer();
        d.Mobile = phone; d.CustomerName = trade; d.ContactPerson = person; d.GSTIN = gstin; d.Email = email; d.Status = "Pending";
        store.dealers.add(d);
        return List.of(env(1, "Registration submitted. We will contact you after verification"));
    }

    /** E07/E08: the device's push token. */
    private Object deviceData(Req r) {
        Dealer d = user(r.q("UserName"));
        if (d == null) return env(0, "Unknown user");
        d.DeviceId = r.q("DeviceId"); d.DeviceVersion = r.q("Version"); d.DeviceType = r.q("DeviceType");
        return env(1, "Device details saved");
    }

    /** E09: sets a temporary password (logged, as no mail is sent). */
    private Object forgotPassword(Req r) {
        Dealer d = user(r.q("UserName"));
        if (d == null) return env(0, "User not found");
        // Radix 36 of a number from 100000 to 999999 gives a four-character lowercase code (100000
        // becomes 255s). The code is printed, not mailed.
        d.Password = Integer.toString(100000 + random.nextInt(900000), 36);
        System.out.println("Temporary password for " + d.Mobile + ": " + d.Password);
        return env(1, "A temporary password has been sent to your registered e-mail");
    }

    /** E10 */
    private Object changePassword(Req r) {
        Dealer d = user(r.q("UserName"));
        if (d == null) return env(0, "User not found");
        if (!d.Password.equals(r.q("OldPwd"))) return env(0, "Old password is incorrect");
        if (r.q("NewPwd").length() < 4) return env(0, "New password must have at least 4 characters");
        d.Password = r.q("NewPwd");
        return env(1, "Password changed successfully");
    }

    // ---- catalogue -----------------------------------------------------------------------------

    /** E12: brands of the companies the dealer buys from; ResultCode is a string here. */
    private Object brands(Req r) {
        Dealer d = user(r.q("UserName"));
        if (d == null) return env("0", "Unknown user", "BrandList", List.of());
        List<Object> list = new ArrayList<>();
        for (Store.Brand b : store.brands) if (d.account(b.DBID) != null) list.add(b);
        return env(list.isEmpty() ? "0" : "1", list.isEmpty() ? "No brands found" : "Success", "BrandList", list);
    }

    /** E13 */
    private Object categories(Req r) {
        if (user(r.q("UserName")) == null) return env(0, "Unknown user", "CatList", List.of());
        String brand = r.q("BrandId");
        List<Object> list = new ArrayList<>();
        for (Store.Category c : store.categories) if (brand.isEmpty() || c.BrandId.equalsIgnoreCase(brand)) list.add(c);
        return env(list.isEmpty() ? 0 : 1, list.isEmpty() ? "No categories found" : "Success", "CatList", list);
    }

    /** E14 */
    private Object itemGroups(Req r) {
        if (user(r.q("UserName")) == null) return env(0, "Unknown user", "ItemGroups", List.of());
        String cat = undq(r.q("Category")), db = r.q("DBID");
        List<Object> list = new ArrayList<>();
        for (ItemGroup g : store.itemGroups)
            if ((cat.isEmpty() || g.Category.equalsIgnoreCase(cat)) && (db.isEmpty() || g.DBID.equalsIgnoreCase(db))) list.add(g);
        return env(list.isEmpty() ? 0 : 1, list.isEmpty() ? "No item groups found" : "Success", "ItemGroups", list);
    }

    /** E15: distinct values of sub-category level ColumnNo below the given higher levels; none is still ResultCode 1. */
    private Object subCategories(Req r) {
        if (user(r.q("UserName")) == null) return env(0, "Unknown user", "LU_SubCategory", List.of());
        int col = (int) num(r.q("ColumnNo"));
        if (col < 1 || col > 4) return env(0, "Invalid ColumnNo", "LU_SubCategory", List.of());
        String cat = undq(r.q("Category")), grp = r.q("ItmsGrpCod");
        TreeSet<String> values = new TreeSet<>();
        for (Product p : store.products) {
            ItemGroup g = store.group(p.ItemGroup);
            if (!cat.isEmpty() && (g == null || !g.Category.equalsIgnoreCase(cat))) continue;
            if (!grp.isEmpty() && !p.ItemGroup.equalsIgnoreCase(grp)) continue;
            boolean match = true;
            for (int k = 1; k < col; k++) {
                String want = undq(r.q("SubCategory" + k));
                if (!want.isEmpty() && !want.equalsIgnoreCase(sub(p, k))) match = false;
            }
            if (match && !sub(p, col).isBlank()) values.add(sub(p, col));
        }
        List<Object> list = new ArrayList<>();
        for (String v : values) list.add(map("U_SubCategory", v));
        return env(1, "Success", "LU_SubCategory", list);
    }

    /** E16 (catalogue by ItemName) and E17 (the dealer's most ordered items first); same filters and 1-based paging. */
    private Object products(Req r, boolean frequent) {
        Dealer d = user(r.q("UserName"));
        if (d == null) return env(0, "Unknown user", "ItemsList", List.of());
        List<Product> all = new ArrayList<>();
        if (frequent) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Order o : store.orders)
                if (d.owns(o.DBID, o.CustomerCode) && !"Cancelled".equals(o.Status))
                    for (Line l : o.LineLevel) counts.merge(l.ItemCode, 1, Integer::sum);
            for (Product p : store.products) if (counts.containsKey(p.ItemCode)) all.add(p);
            // Most ordered first, counting one per order line that names the item; ties are broken
            // by name.
            all.sort(Comparator.comparing((Product p) -> -counts.get(p.ItemCode)).thenComparing(p -> p.ItemName));
        } else {
            all.addAll(store.products);
            all.sort(Comparator.comparing(p -> p.ItemName));
        }
        String cat = undq(r.q("CategoryId")), grp = undq(r.q("ItemGroup")), db = r.q("DBID"),
                name = undq(r.q("ItemName")).toLowerCase(), popular = r.q("ItemPopular"), na = r.q("NewArrival");
        // the app always sends NewArrival=1 with the frequently-ordered call, so it does not narrow that list
        boolean newOnly = !frequent && (na.equals("1") || na.equalsIgnoreCase("Yes"));
        List<Product> hits = new ArrayList<>();
        for (Product p : all) {
            ItemGroup g = store.group(p.ItemGroup);
            if (!cat.isEmpty() && (g == null || !g.Category.equalsIgnoreCase(cat))) continue;
            if (!grp.isEmpty() && !p.ItemGroup.equalsIgnoreCase(grp)) continue;
            if (!db.isEmpty() && !p.DBID.equalsIgnoreCase(db)) continue;
            if (!name.isEmpty() && !p.ItemName.toLowerCase().contains(name) && !p.ItemCode.toLowerCase().contains(name)) continue;
            if (newOnly && (g == null || !"Yes".equals(g.NewArrival))) continue;
            if (!popular.isEmpty() && !"Y".equalsIgnoreCase(p.ItemPopular)) continue;
            boolean match = true;
            for (int k = 1; k <= 4; k++) {
                String want = undq(r.q("SubCategory0" + k));
                if (!want.isEmpty() && !want.equalsIgnoreCase(sub(p, k))) match = false;
            }
            if (match) hits.add(p);
        }
        // ProductFrom and ProductTo are 1-based and inclusive, and a missing or too large To means
        // the end. For example, From 11 To 20 on 15 hits returns items 11 to 15.
        int from = Math.max(1, (int) num(r.q("ProductFrom"))), to = (int) num(r.q("ProductTo"));
        if (to <= 0 || to > hits.size()) to = hits.size();
        List<Product> page = from > to ? List.of() : hits.subList(from - 1, to);
        if (page.isEmpty()) return env(0, "No products found", "ItemsList", List.of());
        return env(1, "Success", "ItemsList", page);
    }

    /** E18: discounted items. */
    private Object flashSale(Req r) {
        if (user(r.q("UserName")) == null) return env(0, "Unknown user", "ItemsList", List.of());
        List<Product> list = new ArrayList<>();
        for (Product p : store.products) if (p.netPrice() < p.Price) list.add(p);
        return env(list.isEmpty() ? 0 : 1, list.isEmpty() ? "No deals right now" : "Success", "ItemsList", list);
    }

    /** E19 */
    private Object productByCode(Req r) {
        if (user(r.q("UserName")) == null) return env(0, "Unknown user", "ItemsList", List.of());
        Product p = store.product(r.q("ItemCode"), r.q("DBID"));
        return p == null ? env(0, "Product not found", "ItemsList", List.of()) : env(1, "Success", "ItemsList", List.of(p));
    }

    /** E20: offers on the item or its item group; ResultCode is the string "1" even when there are none. */
    private Object offers(Req r) {
        if (user(r.q("UserName")) == null) return env("0", "Unknown user", "Offer", List.of());
        String code = r.q("ItemCode"), db = r.q("DBID");
        Product p = store.product(code, db);
        List<Object> list = new ArrayList<>();
        for (Store.Offer o : store.offers) {
            if (!db.isEmpty() && !o.DBID.equalsIgnoreCase(db)) continue;
            boolean onItem = o.ItemCodes.stream().anyMatch(c -> c.equalsIgnoreCase(code));
            if (onItem || (p != null && !o.ItemGroup.isEmpty() && o.ItemGroup.equalsIgnoreCase(p.ItemGroup))) list.add(o);
        }
        return env("1", list.isEmpty() ? "No offers" : "Success", "Offer", list);
    }

    // ---- orders --------------------------------------------------------------------------------

    /** E21 (open) / E22 (closed and cancelled). */
    private Object orderList(Req r, boolean open) {
        Dealer d = user(r.q("UserName"));
        if (d == null) return env(0, "Unknown user", "DocumentsList", List.of());
        List<Object> list = new ArrayList<>();
        for (Order o : store.orders)
            if (d.owns(o.DBID, o.CustomerCode) && open == "Open".equals(o.Status)) list.add(0, orderJson(o));
        return env(1, list.isEmpty() ? "No orders found" : "Success", "DocumentsList", list);
    }

    /** An order as ClosedOrders, with InvList from its invoices (a cancelled order gets one row saying so). */
    private JsonObject orderJson(Order o) {
        JsonObject j = gson.toJsonTree(o).getAsJsonObject();
        JsonArray inv = new JsonArray();
        if ("Cancelled".equals(o.Status)) inv.add(gson.toJsonTree(trip("", 0, "", "", "", "Cancelled")));
        for (Invoice i : store.invoices)
            if (i.BaseEntry.equals(o.DocEntry) && i.DBID.equalsIgnoreCase(o.DBID))
                inv.add(gson.toJsonTree(trip(i.DocNum, i.DocTotal, i.Drivername, i.MobileNo, i.VehicleNo, i.TripStatus)));
        j.add("InvList", inv);
        return j;
    }

    private static Map<String, Object> trip(String invoiceNo, double amount, String driver, String mobile, String vehicle, String status) {
        return map("Drivername", driver, "InvoiceAmount", money(amount), "InvoiceNo", invoiceNo, "MobileNo", mobile,
                "VehicleNo", vehicle, "TripStatus", status);
    }

    private Order dealerOrder(Dealer d, String dbid, String docEntry) {
        Order o = d == null ? null : store.order(dbid, docEntry);
        return o != null && d.owns(o.DBID, o.CustomerCode) ? o : null;
    }

    /** E23 */
    private Object orderDetail(Req r) {
        Order o = dealerOrder(user(r.q("UserName")), r.q("DBID"), r.q("DocEntry"));
        if (o == null) return noDocument("Order not found");
        JsonObject j = gson.toJsonTree(o).getAsJsonObject();
        j.addProperty("AdvancePaid", fmt(o.AdvancePaid));
        j.addProperty("ResultCode", 1);
        j.addProperty("ResultMsg", "Success");
        return j;
    }

    /** A failed order/invoice look-up, with the model's non-null fields present. */
    private static Map<String, Object> noDocument(String msg) {
        return env(0, msg, "CustomerCode", "", "CustomerName", "", "DBID", "", "DelDate", "", "DocDate", "", "DocEntry", "",
                "DocNum", "", "DocTotal", 0, "PostingDate", "", "Remarks", "", "SlpCode", "");
    }

    /** E24: open orders get the company's lead time in days (the app adds it to DocDate). */
    private Object deliveryDate(Req r) {
        Order o = dealerOrder(user(r.q("UserName")), r.q("DBID"), r.q("DocEntry"));
        if (o == null) return env(0, "Order not found", "NoOfDays", "Not available");
        Company c = store.company(o.DBID);
        boolean known = "Open".equals(o.Status) && c != null;
        return env(1, "Success", "NoOfDays", known ? String.valueOf(c.LeadDays) : "Not available");
    }

    /** E25 */
    private Object addresses(Req r) {
        Dealer d = user(r.q("UserName"));
        if (d == null) return env(0, "Unknown user", "LAddresses", List.of());
        String id = r.q("AddressId"), key = r.q("Key"), db = r.q("DBID");
        List<Object> list = new ArrayList<>();
        for (Address a : d.Addresses)
            if ((id.isEmpty() || a.AddressId.equalsIgnoreCase(id)) && (key.isEmpty() || a.Key.equalsIgnoreCase(key))
                    && (db.isEmpty() || a.DBID.isEmpty() || a.DBID.equalsIgnoreCase(db))) list.add(a);
        return env(list.isEmpty() ? 0 : 1, list.isEmpty() ? "No address found" : "Success", "LAddresses", list);
    }

    private static Address address(Dealer d, String id) {
        for (Address a : d.Addresses) if (!id.isEmpty() && a.AddressId.equalsIgnoreCase(id)) return a;
        return null;
    }

    /** Lines of a posted order, each with its company taken from the catalogue. */
    private List<Line> lines(List<JsonObject> posted, String dbid) {
        List<Line> lines = new ArrayList<>();
        for (JsonObject lj : posted) {
            Line l = new Line();
            l.ItemCode = s(lj, "ItemCode");
            Product p = store.product(l.ItemCode, dbid.isEmpty() ? s(lj, "DBID") : dbid);
            l.DBID = p != null ? p.DBID : s(lj, "DBID");
            l.Quantity = num(s(lj, "Quantity"));
            l.ChnLength = s(lj, "ChnLength").isEmpty() ? "0" : s(lj, "ChnLength");
            l.Chnheight = s(lj, "Chnheight").isEmpty() ? "0" : s(lj, "Chnheight");
            lines.add(l);
        }
        return lines;
    }

    /** Why lines can't be ordered in a company, or null. */
    private String badLines(List<Line> lines, String dbid) {
        if (lines.isEmpty()) return "An order needs at least one item";
        for (Line l : lines) {
            if (store.product(l.ItemCode, dbid) == null) return "Item " + l.ItemCode + " is not available";
            if (l.Quantity <= 0) return "Invalid quantity for " + l.ItemCode;
        }
        return null;
    }

    private static String codes(List<Line> lines) {
        List<String> c = new ArrayList<>();
        for (Line l : lines) c.add(l.ItemCode);
        return String.join(",", c);
    }

    /** E26: one sales order per company among the cart lines, priced from the catalogue. */
    private Object postOrder(JsonObject b) {
        Dealer d = user(s(b, "UserName"));
        if (d == null) return env(0, "Unknown user", "DocList", List.of());
        JsonObject ord = o(b, "Order");
        String ship = s(ord, "ShipAddress"), bill = s(ord, "BillAddress");
        if (address(d, ship) == null) return env(0, "Please select a valid delivery address", "DocList", List.of());
        if (address(d, bill) == null) bill = ship;
        Map<String, List<Line>> byCompany = new LinkedHashMap<>();
        // Lines are grouped by the company of their catalogue product, so one cart can become
        // several orders. An unknown item keeps its posted DBID and then fails in badLines.
        for (Line l : lines(a(ord, "LineLevel"), "")) byCompany.computeIfAbsent(l.DBID, k -> new ArrayList<>()).add(l);
        if (byCompany.isEmpty()) return env(0, "Your cart is empty", "DocList", List.of());
        List<Map<String, Object>> docs = new ArrayList<>();
        for (Map.Entry<String, List<Line>> e : byCompany.entrySet()) {
            String dbid = e.getKey();
            List<Line> lines = e.getValue();
            Account acc = d.account(dbid);
            String err = acc == null ? "You are not registered with " + companyName(dbid) : badLines(lines, dbid);
            if (err != null) {
                docs.add(env(0, err, "DBID", dbid, "DocEntry", "", "DocNum", "", "PostedData", ""));
                continue;
            }
            Order o = new Order();
            o.DBID = acc.DBID; o.DocEntry = store.newEntry(); o.DocNum = store.newNum(); o.CustomerCode = acc.CustomerCode;
            o.CustomerName = d.CustomerName; o.SlpCode = acc.SlpCode; o.DocPrefix = acc.DocPrefix; o.GLAccountCode = acc.GLAccountCode;
            o.DocDate = today(); o.PostingDate = today();
            LocalDate del = Store.date(s(ord, "DelDate"));
            o.DelDate = del == null ? today() : del.format(Store.DMY);
            o.Remarks = s(ord, "Remarks"); o.ShipAddress = ship; o.BillAddress = bill; o.LineLevel = lines;
            o.DocTotal = store.price(lines, o.DocEntry);
            store.orders.add(o);
            store.notify(d.Mobile, o.DBID, o.DocEntry, "ORDER_PLACED", "Your order #" + o.DocNum + " of Rs " + money(o.DocTotal) + " has been placed.");
            docs.add(env(1, "Order #" + o.DocNum + " placed", "DBID", o.DBID, "DocEntry", o.DocEntry, "DocNum", o.DocNum, "PostedData", codes(lines)));
        }
        // The call succeeds overall if any company's order went through; otherwise it shows the
        // first group's message.
        boolean any = docs.stream().anyMatch(m -> Integer.valueOf(1).equals(m.get("ResultCode")));
        return env(any ? 1 : 0, any ? "Order placed successfully" : (String) docs.get(0).get("ResultMsg"), "DocList", docs);
    }

    private static boolean inProgress(Order o) {
        return o.TripStatus.isEmpty() || o.TripStatus.equalsIgnoreCase("Inprogress") || o.TripStatus.equalsIgnoreCase("In progress");
    }

    /** E27: replaces the lines of an open, not yet dispatched order. */
    private Object updateOrder(JsonObject b) {
        JsonObject ord = o(b, "Order");
        Order o = dealerOrder(user(s(b, "UserName")), "", s(ord, "DocEntry"));
        if (o == null) return env(0, "Order not found", "DocList", List.of());
        if (!"Open".equals(o.Status) || !inProgress(o)) return env(0, "Order #" + o.DocNum + " can no longer be changed", "DocList", List.of());
        List<Line> lines = lines(a(ord, "LineLevel"), o.DBID);
        lines.removeIf(l -> l.Quantity <= 0);
        String err = badLines(lines, o.DBID);
        if (err != null) return env(0, err, "DocList", List.of());
        o.LineLevel = lines;
        o.DocTotal = store.price(lines, o.DocEntry);
        Dealer d = store.owner(o.DBID, o.CustomerCode);
        if (address(d, s(ord, "ShipAddress")) != null) o.ShipAddress = s(ord, "ShipAddress");
        return env(1, "Success", "DocList", List.of(env(1, "Order #" + o.DocNum + " updated", "DBID", o.DBID,
                "DocEntry", o.DocEntry, "DocNum", o.DocNum, "PostedData", codes(lines))));
    }

    /** E28 */
    private Object cancelOrder(JsonObject b) {
        Dealer d = user(s(b, "UserName"));
        Order o = dealerOrder(d, "", s(o(b, "Order"), "DocEntry"));
        if (o == null) return env(0, "Order not found");
        if (!"Open".equals(o.Status)) return env(0, "Order #" + o.DocNum + " is already " + o.Status.toLowerCase());
        if (!inProgress(o)) return env(0, "Order #" + o.DocNum + " is " + o.TripStatus + " and can't be cancelled");
        if (o.AdvancePaid > 0) return env(0, "Order #" + o.DocNum + " has an advance payment; please contact us to cancel it");
        o.Status = "Cancelled";
        o.TripStatus = "Cancelled";
        store.notify(d.Mobile, o.DBID, o.DocEntry, "ORDER_CANCELLED", "Your order #" + o.DocNum + " has been cancelled.");
        return env(1, "Order #" + o.DocNum + " cancelled");
    }

    // ---- balances, invoices, statement, documents ---------------------------------------------

    /** E29: ledger balance per company (positive = the dealer owes). */
    private Object outstanding(Req r) {
        Dealer d = user(r.q("UserName"));
        if (d == null) return env(0, "Unknown user");
        List<Object> list = new ArrayList<>();
        for (Account a : d.Accounts) list.add(map("Balance", money(store.outstanding(a.DBID, a.CustomerCode)), "CompanyName", a.DBID));
        return env(1, "Success", "Details", list);
    }

    /** E30 */
    private Object openInvoices(Req r) {
        Dealer d = user(r.q("UserName"));
        if (d == null) return env(0, "Unknown user", "DocumentsList", List.of());
        List<Object> list = new ArrayList<>();
        for (Invoice i : store.invoices)
            if (d.owns(i.DBID, i.CustomerCode) && i.Balance > 0.005) {
                JsonObject j = gson.toJsonTree(i).getAsJsonObject();
                j.remove("LineLevel");
                list.add(j);
            }
        return env(1, list.isEmpty() ? "No open invoices" : "Success", "DocumentsList", list);
    }

    /** E31: a bare ClosedOrders carrying its own ResultCode. */
    private Object invoiceDetail(Req r) {
        Dealer d = user(r.q("UserName"));
        Invoice i = d == null ? null : store.invoice(r.q("DBID"), r.q("DocEntry"));
        if (i == null || !d.owns(i.DBID, i.CustomerCode)) return noDocument("Invoice not found");
        JsonObject j = gson.toJsonTree(i).getAsJsonObject();
        JsonArray inv = new JsonArray();
        inv.add(gson.toJsonTree(trip(i.DocNum, i.DocTotal, i.Drivername, i.MobileNo, i.VehicleNo, i.TripStatus)));
        j.add("InvList", inv);
        j.addProperty("ResultCode", 1);
        j.addProperty("ResultMsg", "Success");
        return j;
    }

    /** E32: ledger rows between FromDate and ToDate (yyyy-MM-dd) with opening and running balances. */
    private Object statement(Req r) {
        Dealer d = user(r.q("UserName"));
        String db = r.q("DBID");
        Account acc = d == null ? null : d.account(db);
        LocalDate from = Store.date(r.q("FromDate")), to = Store.date(r.q("ToDate"));
        String err = d == null ? "Unknown user" : acc == null ? "No account with " + companyName(db)
                : from == null || to == null || from.isAfter(to) ? "Invalid date range" : null;
        if (err != null) return env(0, err, "CompanyAddress", List.of(), "CustomerAddress", List.of(), "OpeningBalance", List.of(), "DocumentList", List.of());
        List<LedgerEntry> entries = new ArrayList<>();
        for (LedgerEntry e : store.ledger) if (e.DBID.equalsIgnoreCase(acc.DBID) && e.CustomerCode.equals(acc.CustomerCode)) entries.add(e);
        entries.sort(Comparator.comparing(e -> Store.date(e.DocDate)));
        double opening = 0;
        // Entries dated before FromDate make up the opening balance as debits minus credits.
        // Balances print as magnitudes with Dr when owing and Cr otherwise, so -120.5 shows as
        // 120.5 Cr.
        for (LedgerEntry e : entries) if (Store.date(e.DocDate).isBefore(from)) opening += e.Debit - e.Credit;
        opening = round2(opening);
        double balance = opening;
        List<Object> rows = new ArrayList<>();
        for (LedgerEntry e : entries) {
            LocalDate day = Store.date(e.DocDate);
            if (day.isBefore(from) || day.isAfter(to)) continue;
            balance = round2(balance + e.Debit - e.Credit);
            rows.add(map("DocDate", e.DocDate, "DocRef", e.DocRef, "LineMemo", e.LineMemo, "DebitAmount", e.Debit, "CreditAmount", e.Credit,
                    "RunningBalance", Math.abs(balance), "BalanceType", balance < 0 ? "Cr" : "Dr", "DocEntry", e.DocEntry,
                    "Document_Type", e.Document_Type));
        }
        Address ad = null;
        // Starts with the first address, then any later billing address for this company or for
        // all companies replaces it, so the last matching B address wins.
        for (Address a : d.Addresses) if (ad == null || ("B".equals(a.Key) && (a.DBID.isEmpty() || a.DBID.equalsIgnoreCase(db)))) ad = a;
        Map<String, Object> customer = map("CustomerCode", acc.CustomerCode, "CustomerName", d.CustomerName, "Phone", d.Mobile);
        if (ad != null) customer.putAll(map("Building", ad.Building, "Block", ad.Block, "StreetNo", ad.StreetNo, "Street", ad.Street,
                "City", ad.City, "State", ad.StateName, "Country", ad.CountryName));
        Company c = store.company(acc.DBID);
        return env(1, "Success", "Title", "Statement of Account", "FromDate", from.format(Store.DMY), "ToDate", to.format(Store.DMY),
                "Printed", today(), "CompanyAddress", c == null ? List.of() : List.of(c), "CustomerAddress", List.of(customer),
                "OpeningBalance", List.of(map("OPBal", Math.abs(opening), "BalanceType", opening < 0 ? "Cr" : "Dr")), "DocumentList", rows);
    }

    private LedgerEntry document(String dbid, String type, String docEntry) {
        for (LedgerEntry e : store.ledger)
            if (!docEntry.isEmpty() && e.DocEntry.equals(docEntry) && e.DBID.equalsIgnoreCase(dbid) && e.Document_Type.equals(type)) return e;
        return null;
    }

    /** E33: link to the PDF of a statement document. */
    private Object documentLink(Req r) {
        String db = r.q("DBID"), type = r.q("Document_Type"), entry = r.q("DocEntry");
        if (document(db, type, entry) == null) return env(0, "Document not found", "AttachmentURL", "");
        // The link is built from the request's Host header, so it points back at whichever address
        // the client used.
        return env(1, "Success", "AttachmentURL", "http://" + r.host + "/files/" + db + "_" + type + "_" + entry + ".pdf");
    }

    /** The PDF behind files/<DBID>_<Document_Type>_<DocEntry>.pdf, or null. */
    private byte[] documentPdf(String file) {
        // The file name is split on underscores, so it resolves only when the DBID, type and
        // DocEntry contain none.
        String[] p = file.replaceFirst("\\.pdf$", "").split("_");
        LedgerEntry e = p.length == 3 ? document(p[0], p[1], p[2]) : null;
        if (e == null) return null;
        Company c = store.company(e.DBID);
        Dealer d = store.owner(e.DBID, e.CustomerCode);
        List<String> text = new ArrayList<>(List.of(c == null ? e.DBID : c.CompanyName, "",
                ("14".equals(e.Document_Type) ? "Tax Invoice" : e.LineMemo) + " No. " + e.DocRef, "Date: " + e.DocDate,
                "Customer: " + (d == null ? "" : d.CustomerName) + " (" + e.CustomerCode + ")", ""));
        Invoice inv = "14".equals(e.Document_Type) ? store.invoice(e.DBID, e.DocEntry) : null;
        if (inv != null) {
            for (Line l : inv.LineLevel)
                text.add(l.ItemName + "   " + fmt(l.Quantity) + " " + l.UOM + " x Rs " + money(l.Price) + "   GST " + fmt(l.TaxRate) + "%: Rs " + money(l.TaxValue));
            text.add("");
            text.add("Total: Rs " + money(inv.DocTotal) + "    Balance due: Rs " + money(inv.Balance));
        } else text.add("Amount: Rs " + money(e.Debit + e.Credit));
        return pdf(text);
    }

    /** A one-page PDF (Helvetica, one text line per entry). */
    static byte[] pdf(List<String> lines) {
        // Builds the PDF by hand. Text starts at (50, 790) on a 595 by 842 MediaBox with 16-point
        // leading, and any character outside printable ASCII becomes '?' before parentheses and
        // backslashes are escaped.
        StringBuilder c = new StringBuilder("BT /F1 11 Tf 50 790 Td 16 TL\n");
        for (String l : lines)
            c.append('(').append(l.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        c.append("ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            // ISO-8859-1 writes one byte per character, so these character offsets are the byte
            // offsets the xref table needs.
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format("%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- payments ------------------------------------------------------------------------------

    /** E34: records a down-payment request on an open order; it raises the order's advance once paid (E37). */
    private Object downPaymentRequest(JsonObject b) {
        Dealer d = user(s(b, "UserName"));
        JsonObject ar = o(b, "ARDoc");
        List<JsonObject> ords = a(ar, "Orders");
        if (ords.isEmpty()) return env(0, "No order selected", "DocList", List.of());
        String db = s(ords.get(0), "DBID").isEmpty() ? s(ar, "DBID") : s(ords.get(0), "DBID");
        Order o = dealerOrder(d, db, s(ords.get(0), "DocEntry"));
        if (o == null) return env(0, "Order not found", "DocList", List.of());
        if (!"Open".equals(o.Status)) return env(0, "Order #" + o.DocNum + " is not open", "DocList", List.of());
        // The amount may not exceed what is still due, within 0.005. For example, a total of 1000
        // with 300 already advanced allows up to 700.005.
        double amount = num(s(ar, "AdvanceAmount")), due = round2(o.DocTotal - o.AdvancePaid);
        if (amount <= 0 || amount > due + 0.005) return env(0, "Amount must be more than 0 and at most Rs " + money(due), "DocList", List.of());
        Map<String, String> remarks = new HashMap<>();
        // Remarks are read as comma-separated key=value pairs, from which paymentType, paymentNo
        // and AttFileName are taken.
        for (String kv : s(ar, "Remarks").split(",")) {
            int i = kv.indexOf('=');
            if (i > 0) remarks.put(kv.substring(0, i).trim(), kv.substring(i + 1).trim());
        }
        DownPayment p = new DownPayment();
        p.DBID = o.DBID; p.DocEntry = store.newEntry(); p.DocNum = store.newNum(); p.OrderEntry = o.DocEntry; p.CustomerCode = o.CustomerCode;
        p.DocDate = today(); p.PaymentType = remarks.getOrDefault("paymentType", ""); p.PaymentNo = remarks.getOrDefault("paymentNo", "");
        p.AttFileName = remarks.getOrDefault("AttFileName", ""); p.Amount = round2(amount); p.Balance = p.Amount;
        // The request leaves the order unchanged; only a payment against it through the AR path
        // raises AdvancePaid.
        store.downPayments.add(p);
        return env(1, "Success", "DocList", List.of(env(1, "Payment request #" + p.DocNum + " recorded for order #" + o.DocNum,
                "DBID", p.DBID, "DocEntry", p.DocEntry, "DocNum", p.DocNum, "PostedData", "")));
    }

    private DownPayment downPayment(String dbid, String docEntry) {
        for (DownPayment p : store.downPayments) if (p.DocEntry.equals(docEntry) && p.DBID.equalsIgnoreCase(dbid)) return p;
        return null;
    }

    /** E35 (GETSalesOrderPaymentData): unpaid down-payment requests by their DocEntry (or their order's). */
    private Object downPaymentData(Req r) {
        Dealer d = user(r.q("UserName"));
        if (d == null) return env(0, "Unknown user", "DocumentsList", List.of());
        String db = r.q("DBID"), entry = r.q("DocEntry");
        List<Object> list = new ArrayList<>();
        for (DownPayment p : store.downPayments) {
            if (!d.owns(p.DBID, p.CustomerCode) || p.Balance <= 0.005 || !(db.isEmpty() || p.DBID.equalsIgnoreCase(db))) continue;
            if (!p.DocEntry.equals(entry) && !p.OrderEntry.equals(entry)) continue;
            Order o = store.order(p.DBID, p.OrderEntry);
            Account acc = d.account(p.DBID);
            list.add(map("Balance", money(p.Balance), "CustomerCode", p.CustomerCode, "CustomerName", d.CustomerName, "DBID", p.DBID,
                    "DelDate", o == null ? p.DocDate : o.DelDate, "DocDate", p.DocDate, "DocEntry", p.DocEntry, "DocNum", p.DocNum,
                    "DocPrefix", acc.DocPrefix, "DocTotal", money(p.Amount), "GLAccountCode", acc.GLAccountCode, "PostingDate", p.DocDate,
                    "Remarks", "Down payment for order #" + (o == null ? p.OrderEntry : o.DocNum), "SlpCode", acc.SlpCode));
        }
        return env(list.isEmpty() ? 0 : 1, list.isEmpty() ? "No pending payment found" : "Success", "DocumentsList", list);
    }

    /** E36 (invoices) / E37 (down-payment requests): lowers balances, raises order advances, adds a ledger credit. */
    private Object payment(JsonObject b, boolean againstAR) {
        Dealer d = user(s(b, "UserName"));
        if (d == null) return env(0, "Unknown user", "DocList", List.of());
        JsonObject pd = o(b, "Paydoc");
        List<JsonObject> docs = a(pd, "Docs");
        if (docs.isEmpty()) return env(0, "No documents to pay", "DocList", List.of());
        String db = s(docs.get(0), "DBID");
        Account acc = d.account(db);
        if (acc == null) return env(0, "No account with " + companyName(db), "DocList", List.of());
        double sum = 0;
        // Every document is checked before anything changes, so one bad entry rejects the whole
        // payment with no balance touched.
        for (JsonObject dj : docs) {
            String entry = s(dj, "DocEntry");
            double pay = num(s(dj, "PayAmount")), balance;
            if (!s(dj, "DBID").equalsIgnoreCase(db)) return env(0, "Pay one company's documents at a time", "DocList", List.of());
            if (againstAR) {
                DownPayment p = downPayment(db, entry);
                balance = p != null && d.owns(p.DBID, p.CustomerCode) ? p.Balance : -1;
            } else {
                Invoice i = store.invoice(db, entry);
                balance = i != null && d.owns(i.DBID, i.CustomerCode) ? i.Balance : -1;
            }
            if (balance < 0) return env(0, "Document #" + s(dj, "DocNum") + " not found", "DocList", List.of());
            if (pay <= 0 || pay > balance + 0.005)
                return env(0, "Amount for #" + s(dj, "DocNum") + " must be more than 0 and at most Rs " + money(balance), "DocList", List.of());
            sum += pay;
        }
        // The posted TotalAmount must equal the sum of the PayAmount values within 0.01.
        if (Math.abs(num(s(pd, "TotalAmount")) - sum) > 0.01) return env(0, "Total amount does not match the documents", "DocList", List.of());
        Payment p = new Payment();
        LocalDate day = Store.date(s(pd, "DocDate"));
        p.DBID = acc.DBID; p.DocEntry = store.newEntry(); p.DocNum = store.newNum(); p.CustomerCode = acc.CustomerCode;
        p.DocDate = day == null ? today() : day.format(Store.DMY); p.PaymentType = s(pd, "PaymentType"); p.PaymentNo = s(pd, "PaymentNo");
        p.ReferenceNo = s(pd, "ReferenceNo"); p.Flag = s(b, "Flag"); p.AgainstAR = againstAR ? "Y" : "N"; p.Total = round2(sum);
        List<String> paid = new ArrayList<>();
        for (JsonObject dj : docs) {
            double pay = round2(num(s(dj, "PayAmount")));
            if (againstAR) {
                DownPayment dp = downPayment(db, s(dj, "DocEntry"));
                dp.Balance = round2(dp.Balance - pay);
                Order o = store.order(db, dp.OrderEntry);
                if (o != null) o.AdvancePaid = round2(o.AdvancePaid + pay);
                paid.add(o == null ? dp.DocNum : "order " + o.DocNum);
            } else {
                Invoice i = store.invoice(db, s(dj, "DocEntry"));
                i.Balance = round2(i.Balance - pay);
                paid.add("invoice " + i.DocNum);
            }
            p.Applied.put(s(dj, "DocEntry"), pay);
        }
        store.payments.add(p);
        // The whole total is posted as one ledger credit with document type 24.
        store.post(p.DBID, p.CustomerCode, p.DocDate, p.DocNum, "Incoming payment (" + p.PaymentType + " " + p.PaymentNo + ") - "
                + String.join(", ", paid), p.DocEntry, "24", 0, p.Total);
        store.notify(d.Mobile, p.DBID, p.DocEntry, "PAYMENT_RECEIVED", "We received your payment of Rs " + money(p.Total) + " (receipt #" + p.DocNum + ").");
        return env(1, "Success", "DocList", List.of(env(1, "Payment #" + p.DocNum + " received", "DBID", p.DBID,
                "DocEntry", p.DocEntry, "DocNum", p.DocNum, "PostedData", "")));
    }

    /** E38: keeps the uploaded bytes under their name. */
    private Object upload(Req r) {
        String name = Req.dec(r.path.substring("photos/UploadPhoto/".length()));
        if (name.isEmpty() || r.body.length == 0) return env(0, "Nothing uploaded");
        // Uploads are kept only in memory under the decoded name; a later upload with the same
        // name replaces the earlier one.
        store.uploads.put(name, r.body);
        return env(1, "Uploaded " + name);
    }

    // ---- complaints, notifications, contact ----------------------------------------------------

    /** E39 */
    private Object problemTypes(Req r) {
        if (user(r.q("UserName")) == null) return env(0, "Unknown user", "SItems", List.of());
        return env(1, "Success", "SItems", store.problemTypes);
    }

    /** E40: the dealer's complaints, newest first (CallId narrows to one). */
    private Object complaints(Req r) {
        Dealer d = user(r.q("UserName"));
        if (d == null) return env(0, "Unknown user", "SItems", List.of());
        String id = r.q("CallId");
        List<ServiceCall> list = new ArrayList<>();
        for (ServiceCall c : store.serviceCalls)
            if (d.owns(c.DBID, c.CustomerCode) && (id.isEmpty() || c.CallID.equals(id))) list.add(c);
        list.sort(Comparator.comparing((ServiceCall c) -> c.CreateDate).reversed());
        if (!id.isEmpty() && list.isEmpty()) return env(0, "Complaint not found", "SItems", List.of());
        return env(1, "Success", "SItems", list);
    }

    /** E41: CallID "" raises a complaint; with CallID, Resovled "Yes" closes it with a solution, otherwise ProblemDesc is a reply. */
    private Object postComplaint(JsonObject b) {
        Dealer d = user(s(b, "UserName"));
        if (d == null) return env(0, "Unknown user", "DocList", List.of());
        JsonObject so = o(b, "serviceObj");
        String callId = s(b, "CallID"), msg;
        ServiceCall c = null;
        if (callId.isEmpty()) {
            String db = s(so, "DBID");
            if (db.isEmpty() && d.Accounts.size() == 1) db = d.Accounts.get(0).DBID;
            Account acc = d.account(db);
            ProblemType pt = null;
            // If problem-type codes repeat, the last matching one wins.
            for (ProblemType t : store.problemTypes) if (t.ProblemType.equals(s(so, "Problemtyp"))) pt = t;
            String desc = s(so, "ProblemDesc"), subject = s(so, "Subject");
            String err = acc == null ? "Please choose the company" : pt == null ? "Please choose the nature of complaint"
                    : desc.isBlank() && subject.isBlank() ? "Please describe the problem" : null;
            if (err != null) return env(0, err, "DocList", List.of());
            c = new ServiceCall();
            c.CallID = store.newCallId(); c.DocNum = c.CallID; c.CustomerCode = acc.CustomerCode; c.CustomerName = d.CustomerName;
            c.DBID = acc.DBID; c.CreateDate = Store.now(); c.ProblemTypeCode = pt.ProblemType; c.ProblemTypeName = pt.Name;
            c.Subject = subject.isBlank() ? desc : subject; c.Remark = desc.isBlank() ? subject : desc;
            c.LinkedDocNum = s(so, "DocNum"); c.AttFileName = s(so, "AttFileName");
            store.serviceCalls.add(c);
            msg = "Complaint #" + c.DocNum + " registered";
        } else {
            for (ServiceCall x : store.serviceCalls) if (x.CallID.equals(callId) && d.owns(x.DBID, x.CustomerCode)) c = x;
            if (c == null) return env(0, "Complaint not found", "DocList", List.of());
            if ("Closed".equalsIgnoreCase(c.CallStatus)) return env(0, "Complaint #" + c.DocNum + " is already closed", "DocList", List.of());
            if ("Yes".equalsIgnoreCase(s(so, "Resovled"))) {
                if (s(so, "Resolvedtype").isBlank()) return env(0, "Please enter remarks", "DocList", List.of());
                Solution sol = new Solution();
                sol.description = s(so, "Resolvedtype");
                sol.subject = c.Subject;
                sol.cause = "Resolved by the customer";
                c.Solution.add(sol);
                c.CallStatus = "Closed";
                store.notify(d.Mobile, c.DBID, c.CallID, "COMPLAINT_CLOSED", "Your complaint #" + c.DocNum + " has been resolved.");
                msg = "Complaint #" + c.DocNum + " resolved";
            } else {
                if (s(so, "ProblemDesc").isBlank()) return env(0, "Please enter reply", "DocList", List.of());
                Activity act = new Activity();
                act.Action = s(so, "Action"); act.CreateDate = Store.now(); act.DocNum = c.LinkedDocNum; act.DocType = s(so, "DocType");
                act.DocEntry = s(so, "DocEntry"); act.Notes = s(so, "ProblemDesc"); act.cntctType = "MobileApp";
                c.Activitys.add(act);
                msg = "Reply added to complaint #" + c.DocNum;
            }
        }
        return env(1, "Success", "DocList", List.of(env(1, msg, "DBID", c.DBID, "DocEntry", c.CallID, "DocNum", c.DocNum, "PostedData", "")));
    }

    /** E42: the dealer's notifications, newest first; a bare array. */
    private Object notifications(Req r) {
        Dealer d = user(r.q("UserName"));
        List<Notification> list = new ArrayList<>();
        if (d == null) return list;
        String db = r.q("DBID"), entry = r.q("DocEntry");
        for (Notification n : store.notifications)
            if (n.Mobile.equals(d.Mobile) && (db.isEmpty() || n.DBID.equalsIgnoreCase(db)) && (entry.isEmpty() || n.DocEntry.equals(entry)))
                list.add(0, n);
        return list;
    }

    /** E43: ReadStatus becomes ViewStatus; DeleteStatus "Y" removes the notification. */
    private Object readNotification(JsonObject b) {
        JsonObject sms = o(b, "sms");
        Dealer d = user(s(sms, "username"));
        if (d == null) return env(0, "Unknown user");
        String[][] keys = {{"dbid", "DBID"}, {"docentry", "DocEntry"}, {"templatename", "TemplateName"}};
        Notification hit = null;
        for (Notification n : store.notifications) {
            if (!n.Mobile.equals(d.Mobile) || !n.RefID.equals(s(sms, "refid"))) continue;
            boolean match = true;
            for (String[] k : keys) {
                String want = s(sms, k[0]), have = "DBID".equals(k[1]) ? n.DBID : "DocEntry".equals(k[1]) ? n.DocEntry : n.TemplateName;
                if (!want.isEmpty() && !want.equalsIgnoreCase(have)) match = false;
            }
            // When several notifications match, the last one in the store is the one updated or
            // deleted.
            if (match) hit = n;
        }
        if (hit == null) return env(0, "Notification not found");
        if ("Y".equalsIgnoreCase(s(sms, "DeleteStatus"))) {
            store.notifications.remove(hit);
            return env(1, "Notification deleted");
        }
        if (!s(sms, "ReadStatus").isEmpty()) hit.ViewStatus = s(sms, "ReadStatus");
        return env(1, "Notification updated");
    }

    /** E44: stores the enquiry; a bare array. */
    private Object contactUs(Req r) {
        if (r.q("Description").isBlank()) return List.of(env(0, "Please describe your enquiry"));
        store.enquiries.add(Map.of("Name", r.q("Name"), "Email", r.q("Email"), "Phone", r.q("Phone"), "Description", r.q("Description"),
                "Date", Store.now()));
        return List.of(env(1, "Thank you, we will contact you soon"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The approved dealer a UserName names, or null. */
    private Dealer user(String userName) {
        Dealer d = store.dealer(userName);
        // Pending dealers count as unknown to every handler that looks users up here.
        return d != null && "Approved".equals(d.Status) ? d : null;
    }

    private String companyName(String dbid) {
        Company c = store.company(dbid);
        return c == null ? (dbid.isEmpty() ? "this company" : dbid) : c.CompanyName;
    }

    private static String sub(Product p, int level) {
        return level == 1 ? p.SubCategory1 : level == 2 ? p.SubCategory2 : level == 3 ? p.SubCategory3 : p.SubCategory4;
    }

    /** The app doubles single quotes in category, sub-category and search values. */
    private static String undq(String s) { return s.replace("''", "'"); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The envelope: ResultCode (Int, or String where the app's model has a String), ResultMsg, then the given pairs. */
    static Map<String, Object> env(Object code, String msg, Object... kv) {
        Map<String, Object> m = map("ResultCode", code, "ResultMsg", msg);
        m.putAll(map(kv));
        return m;
    }

    /** Body field by name, any letter case ("" if absent). */
    private static String s(JsonObject o, String key) {
        JsonElement e = field(o, key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject o(JsonObject o, String key) {
        JsonElement e = field(o, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static List<JsonObject> a(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement e = field(o, key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (x.isJsonObject()) list.add(x.getAsJsonObject());
        return list;
    }

    private static JsonElement field(JsonObject o, String key) {
        // Keys match regardless of letter case, and the first matching key in the object wins.
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (e.getKey().equalsIgnoreCase(key)) return e.getValue();
        return null;
    }
}
