// Stand-in for the dealer backend (the real one can't be reached from here): its in-memory data,
// seeded from seed.json at every start. Field names are the JSON keys the app reads; transient fields stay server-side.
package com.calneno.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {

    public static class Company {
        public String DBID = "", CompanyName = "", Phone = "", Fax = "", Block = "", City = "", ZipCode = "", State = "", Country = "", Web = "";
        public transient int LeadDays = 3;
    }

    /** A dealer's customer record in one company (DBID). */
    public static class Account {
        public String DBID = "", CustomerCode = "", SlpCode = "", DocPrefix = "", GLAccountCode = "";
    }

    public static class Address {
        public String AddressId = "", Block = "", Building = "", City = "", CountryCode = "IN", CountryName = "India",
                County = "", StateCode = "", StateName = "", StreetNo = "";
        public transient String Key = "S", DBID = "", Street = "", ZipCode = "";
    }

    public static class Dealer {
        public String Mobile = "", CustomerName = "", ContactPerson = "", GSTIN = "", Email = "", Password = "";
        public String Status = "Approved"; // or "Pending" (registered, not yet approved)
        public List<Account> Accounts = new ArrayList<>();
        public List<Address> Addresses = new ArrayList<>();
        public String DeviceId = "", DeviceVersion = "", DeviceType = "";

        public Account account(String dbid) {
            for (Account a : Accounts) if (a.DBID.equalsIgnoreCase(dbid)) return a;
            return null;
        }

        public boolean owns(String dbid, String customerCode) {
            Account a = account(dbid);
            return a != null && a.CustomerCode.equals(customerCode);
        }
    }

    public static class Brand {
        public String BrandId = "", BrandName = "", DBID = "", ImageUrl = "";
    }

    public static class Category {
        public String Category = "", CategoryId = "", DBID = "", ImageUrl = "";
        public transient String BrandId = "";
    }

    public static class ItemGroup {
        public String Category = "", DBID = "", GroupCode = "", GroupName = "", ImageUrl = "", NewArrival = "No";
    }

    public static class Product {
        public String ItemCode = "", ItemName = "", ItemGroup = "", DBID = "", AltUOM = "", BWeight1 = "", Content = "",
                ImageUrl = "", ItemPopular = "N", DiscountPercent = "", DiscountAmount = "", SlpCode = "", PriceDisplay = "Yes",
                CreateDate = "", SubCategory1 = "", SubCategory2 = "", SubCategory3 = "", SubCategory4 = "", LineNum = "",
                TaxCode = "", UOM = "";
        public double Price, Percentage, Amount, TaxRate;

        /** Unit price after the first non-zero discount, in the app's order (ContextEx.getPercentageValue). */
        public double netPrice() {
            double dp = num(DiscountPercent), da = num(DiscountAmount);
            if (Percentage != 0) return round2(Price - Percentage / 100 * Price);
            if (dp != 0) return round2(Price - dp / 100 * Price);
            if (Amount != 0) return round2(Price - Amount);
            if (da != 0) return round2(Price - da);
            return Price;
        }
    }

    public static class Slab {
        public String From_Qty = "", To_Qty = "", Offer = "", UOM = "", Format = "";
    }

    public static class Offer {
        public String OfferName = "", OfferCode = "", OfferDesc = "", OfferGroup = "", SlapText = "", Image = "";
        public List<Slab> SlapList = new ArrayList<>();
        public transient String DBID = "", ItemGroup = "";
        public transient List<String> ItemCodes = new ArrayList<>();
    }

    public static class Banner {
        public String BannerName = "", BannerURL = "";
        public String BrandId, CategoryId, DBID, ItemName, Link; // nullable in the app's model
    }

    public static class Line {
        public String AltUOM = "", ChnLength = "0", Chnheight = "0", DBID = "", PriceDisplay = "", DocEntry = "", ItemCode = "",
                ItemGroup = "", ItemName = "", LineNum = "", OpenQuantity = "", SlpCode = "", TaxCode = "", UOM = "", ImageUrl = "";
        public double Price, Quantity, TaxRate, TaxValue;
    }

    public static class Order {
        public String DBID = "", DocEntry = "", DocNum = "", CustomerCode = "", CustomerName = "", DocDate = "", DelDate = "",
                PostingDate = "", Remarks = "", ShipAddress = "", BillAddress = "", SlpCode = "", DocPrefix = "", GLAccountCode = "",
                TripStatus = "Inprogress";
        public double DocTotal;
        public List<Line> LineLevel = new ArrayList<>();
        public transient String Status = "Open"; // Open, Closed, Cancelled
        public transient double AdvancePaid;
    }

    public static class Invoice {
        public String DBID = "", DocEntry = "", DocNum = "", CustomerCode = "", CustomerName = "", DocDate = "", DelDate = "",
                PostingDate = "", Remarks = "", ShipAddress = "", BillAddress = "", SlpCode = "", DocPrefix = "", GLAccountCode = "",
                TripStatus = "", TotalExpns = "0", DiscSum = "0";
        public double DocTotal, Balance;
        public List<Line> LineLevel = new ArrayList<>();
        public transient String BaseEntry = "", Drivername = "", VehicleNo = "", MobileNo = "";
        public transient double Paid; // seed only: amount already received when the store starts
    }

    /** AR down-payment request raised against a sales order (POSTARDownPaymentReq). */
    public static class DownPayment {
        public String DBID = "", DocEntry = "", DocNum = "", OrderEntry = "", CustomerCode = "", DocDate = "",
                PaymentType = "", PaymentNo = "", AttFileName = "";
        public double Amount, Balance;
    }

    /** Incoming payment (POSTIncomingPayment / POSTIncomingPaymentAgainstAR). */
    public static class Payment {
        public String DBID = "", DocEntry = "", DocNum = "", CustomerCode = "", DocDate = "", PaymentType = "", PaymentNo = "",
                ReferenceNo = "", Flag = "", AgainstAR = "N";
        public double Total;
        public Map<String, Double> Applied = new LinkedHashMap<>(); // document DocEntry -> amount
    }

    public static class LedgerEntry {
        public String DBID = "", CustomerCode = "", DocDate = "", DocRef = "", LineMemo = "", DocEntry = "", Document_Type = "";
        public double Debit, Credit;
    }

    public static class ProblemType {
        public String Description = "", Name = "", ProblemType = "";
    }

    public static class Activity {
        public String Action = "", Closed = "N", CreateDate = "", DocNum = "", DocType = "", DocEntry = "", Notes = "", cntctType = "";
    }

    public static class Solution {
        public String cause = "", description = "", subject = "";
    }

    public static class ServiceCall {
        public List<Activity> Activitys = new ArrayList<>();
        public String CallID = "", CallStatus = "Open", CreateDate = "", CustomerCode = "", CustomerName = "", DBID = "", DocNum = "",
                ProblemTypeCode = "", ProblemTypeName = "", Remark = "", Subject = "";
        public List<Solution> Solution = new ArrayList<>();
        public transient String LinkedDocNum = "", AttFileName = "";
    }

    public static class Notification {
        public int ResultCode = 1;
        public String ResultMsg = "", DBID = "", DocEntry = "", RefID = "", TemplateName = "", Value = "", ViewStatus = "N";
        public transient String Mobile = "";
    }

    public static class Otp {
        public String code = "";
        public long expires;
        public int attempts;
        public boolean used;
    }

    public List<Company> companies = new ArrayList<>();
    public List<Dealer> dealers = new ArrayList<>();
    public List<Brand> brands = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<ItemGroup> itemGroups = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<Offer> offers = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Invoice> invoices = new ArrayList<>();
    public List<DownPayment> downPayments = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public List<LedgerEntry> ledger = new ArrayList<>();
    public List<ProblemType> problemTypes = new ArrayList<>();
    public List<ServiceCall> serviceCalls = new ArrayList<>();
    public List<Notification> notifications = new ArrayList<>();
    public List<Map<String, String>> enquiries = new ArrayList<>();
    public Map<String, byte[]> uploads = new LinkedHashMap<>();
    public Map<String, Otp> otps = new LinkedHashMap<>();
    private int nextEntry = 1, nextNum = 1, nextCall = 1, nextRef = 1;

    // ---- loading -------------------------------------------------------------------------------

    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Seed dates may be written relative to the start day: "today-10" -> dd-MM-yyyy, "today-3 10:15:00" -> yyyy-MM-dd HH:mm:ss. */
    private static final Pattern REL_DATE = Pattern.compile("today([+-]\\d+)?( \\d\\d:\\d\\d:\\d\\d)?");

    public static Store load(Path seed) throws Exception {
        JsonElement tree = JsonParser.parseString(Files.readString(seed, StandardCharsets.UTF_8));
        resolveDates(tree);
        // transient fields are server-side only, but the seed fills them too
        Gson seedGson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
        Store s = seedGson.fromJson(tree, Store.class);
        s.init();
        return s;
    }

    private static void resolveDates(JsonElement e) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(Store::resolveDates);
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        for (Map.Entry<String, JsonElement> en : o.entrySet()) {
            JsonElement v = en.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                Matcher m = REL_DATE.matcher(v.getAsString());
                if (!m.matches()) continue;
                LocalDate d = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
                en.setValue(new JsonPrimitive(m.group(2) == null ? d.format(DMY) : d.format(ISO) + m.group(2)));
            } else resolveDates(v);
        }
    }

    /** Fills what the seed leaves to computation: line prices, totals, balances, advances, the ledger, counters. */
    private void init() {
        for (Category c : categories) if (c.CategoryId.isEmpty()) c.CategoryId = c.Category;
        for (Order o : orders) {
            fillCustomer(o.DBID, o.CustomerCode, o);
            o.DocTotal = price(o.LineLevel, o.DocEntry);
        }
        for (DownPayment p : downPayments) {
            Order o = order(p.DBID, p.OrderEntry);
            double paid = p.Amount - p.Balance;
            if (o != null && paid > 0) {
                o.AdvancePaid += paid;
                post(p.DBID, p.CustomerCode, p.DocDate, p.DocNum, "Down payment - order " + o.DocNum, p.DocEntry, "203", 0, paid);
            }
        }
        for (Invoice i : invoices) {
            Order base = order(i.DBID, i.BaseEntry);
            if (i.LineLevel.isEmpty() && base != null) {
                for (Line l : base.LineLevel) {
                    Line c = new Line();
                    c.ItemCode = l.ItemCode;
                    c.Quantity = l.Quantity;
                    c.ChnLength = l.ChnLength;
                    c.Chnheight = l.Chnheight;
                    i.LineLevel.add(c);
                }
            }
            fillCustomer(i.DBID, i.CustomerCode, i);
            i.DocTotal = round2(price(i.LineLevel, i.DocEntry) + num(i.TotalExpns));
            i.Balance = round2(i.DocTotal - i.Paid);
            post(i.DBID, i.CustomerCode, i.DocDate, i.DocNum, "AR Invoice", i.DocEntry, "14", i.DocTotal, 0);
            if (i.Paid > 0) {
                LocalDate d = date(i.DocDate).plusDays(7);
                if (d.isAfter(LocalDate.now())) d = LocalDate.now();
                post(i.DBID, i.CustomerCode, d.format(DMY), "RC-" + i.DocNum, "Incoming payment - invoice " + i.DocNum, "", "24", 0, i.Paid);
            }
        }
        for (Order o : orders) { nextEntry = Math.max(nextEntry, (int) num(o.DocEntry) + 1); nextNum = Math.max(nextNum, (int) num(o.DocNum) + 1); }
        for (Invoice i : invoices) { nextEntry = Math.max(nextEntry, (int) num(i.DocEntry) + 1); nextNum = Math.max(nextNum, (int) num(i.DocNum) + 1); }
        for (DownPayment p : downPayments) { nextEntry = Math.max(nextEntry, (int) num(p.DocEntry) + 1); nextNum = Math.max(nextNum, (int) num(p.DocNum) + 1); }
        for (ServiceCall c : serviceCalls) nextCall = Math.max(nextCall, (int) num(c.CallID) + 1);
        nextRef = notifications.size() + 1;
    }

    /** Sets the customer fields of a seeded order or invoice from the dealer's account. */
    private void fillCustomer(String dbid, String code, Object doc) {
        Dealer d = owner(dbid, code);
        if (d == null) return;
        Account a = d.account(dbid);
        if (doc instanceof Order o) {
            o.CustomerName = d.CustomerName; o.SlpCode = a.SlpCode; o.DocPrefix = a.DocPrefix; o.GLAccountCode = a.GLAccountCode;
        } else if (doc instanceof Invoice i) {
            i.CustomerName = d.CustomerName; i.SlpCode = a.SlpCode; i.DocPrefix = a.DocPrefix; i.GLAccountCode = a.GLAccountCode;
        }
    }

    // ---- look-ups and shared rules -------------------------------------------------------------

    /** The dealer a request's UserName names: the 10-digit mobile, or (legacy login) the e-mail. */
    public Dealer dealer(String userName) {
        String u = userName == null ? "" : userName.trim();
        if (u.isEmpty()) return null;
        for (Dealer d : dealers) if (d.Mobile.equals(u) || d.Email.equalsIgnoreCase(u)) return d;
        return null;
    }

    public Dealer owner(String dbid, String customerCode) {
        for (Dealer d : dealers) if (d.owns(dbid, customerCode)) return d;
        return null;
    }

    public Company company(String dbid) {
        for (Company c : companies) if (c.DBID.equalsIgnoreCase(dbid)) return c;
        return null;
    }

    public Product product(String itemCode, String dbid) {
        for (Product p : products)
            if (p.ItemCode.equalsIgnoreCase(itemCode) && (dbid == null || dbid.isEmpty() || p.DBID.equalsIgnoreCase(dbid))) return p;
        return null;
    }

    public ItemGroup group(String code) {
        for (ItemGroup g : itemGroups) if (g.GroupCode.equalsIgnoreCase(code)) return g;
        return null;
    }

    public Order order(String dbid, String docEntry) {
        for (Order o : orders) if (o.DocEntry.equals(docEntry) && (dbid.isEmpty() || o.DBID.equalsIgnoreCase(dbid))) return o;
        return null;
    }

    public Invoice invoice(String dbid, String docEntry) {
        for (Invoice i : invoices) if (i.DocEntry.equals(docEntry) && (dbid.isEmpty() || i.DBID.equalsIgnoreCase(dbid))) return i;
        return null;
    }

    /** Prices lines from the catalogue (discounted unit price, tax from TaxRate); returns the document total rounded to the rupee. */
    public double price(List<Line> lines, String docEntry) {
        double total = 0;
        for (int n = 0; n < lines.size(); n++) {
            Line l = lines.get(n);
            Product p = product(l.ItemCode, l.DBID);
            if (p != null) {
                l.DBID = p.DBID; l.ItemName = p.ItemName; l.ItemGroup = p.ItemGroup; l.UOM = p.UOM; l.AltUOM = p.AltUOM;
                l.PriceDisplay = p.PriceDisplay; l.ImageUrl = p.ImageUrl; l.TaxCode = p.TaxCode; l.SlpCode = p.SlpCode;
                l.TaxRate = p.TaxRate; l.Price = p.netPrice();
            }
            l.DocEntry = docEntry;
            l.LineNum = String.valueOf(n);
            if (l.OpenQuantity.isEmpty()) l.OpenQuantity = fmt(l.Quantity);
            l.TaxValue = round2(l.Price * l.Quantity * l.TaxRate / 100);
            total += l.Price * l.Quantity + l.TaxValue;
        }
        return Math.round(total);
    }

    /** Adds a ledger row (debit raises what the dealer owes, credit lowers it). */
    public void post(String dbid, String code, String date, String ref, String memo, String docEntry, String type, double debit, double credit) {
        LedgerEntry e = new LedgerEntry();
        e.DBID = dbid; e.CustomerCode = code; e.DocDate = date; e.DocRef = ref; e.LineMemo = memo; e.DocEntry = docEntry;
        e.Document_Type = type; e.Debit = round2(debit); e.Credit = round2(credit);
        ledger.add(e);
    }

    /** What the dealer owes the company: sum of its ledger (positive = Dr). */
    public double outstanding(String dbid, String code) {
        double b = 0;
        for (LedgerEntry e : ledger) if (e.DBID.equalsIgnoreCase(dbid) && e.CustomerCode.equals(code)) b += e.Debit - e.Credit;
        return round2(b);
    }

    public void notify(String mobile, String dbid, String docEntry, String template, String text) {
        Notification n = new Notification();
        n.Mobile = mobile; n.DBID = dbid; n.DocEntry = docEntry; n.RefID = "N" + (nextRef++); n.TemplateName = template; n.Value = text;
        notifications.add(n);
    }

    public String newEntry() { return String.valueOf(nextEntry++); }
    public String newNum() { return String.valueOf(nextNum++); }
    public String newCallId() { return String.valueOf(nextCall++); }

    // ---- small helpers -------------------------------------------------------------------------

    public static double round2(double x) { return Math.round(x * 100) / 100.0; }

    public static double num(String s) {
        try { return s == null || s.isBlank() ? 0 : Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** Plain decimal text: 12 -> "12", 12.5 -> "12.5". */
    public static String fmt(double x) {
        return x == Math.rint(x) ? String.valueOf((long) x) : String.valueOf(round2(x));
    }

    public static String money(double x) { return String.format(Locale.ROOT, "%.2f", x); }

    public static String today() { return LocalDate.now().format(DMY); }
    public static String now() { return LocalDateTime.now().format(TS); }

    /** Reads dd-MM-yyyy, yyyy-MM-dd or dd/MM/yyyy (a time part is ignored); null if none fits. */
    public static LocalDate date(String s) {
        if (s == null || s.length() < 10) return null;
        String d = s.trim().substring(0, 10);
        for (String f : new String[] {"dd-MM-yyyy", "yyyy-MM-dd", "dd/MM/yyyy"}) {
            try { return LocalDate.parse(d, DateTimeFormatter.ofPattern(f)); } catch (Exception ignored) { }
        }
        return null;
    }
}
