package com.zendatro.backendstub;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Part of the backend stand-in (test class path only): the state of the publisher's server and the
 * answer of each endpoint, computed from the request and that state. The state is seeded from
 * data.json beside this class and set back to it by reset(). Transport (HTTPS, parameters) is in
 * BackendStandIn.
 */
final class Backend {

    static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter ARCHIVE_DATE = DateTimeFormatter.ofPattern("d-M-yyyy");
    private static final Set<String> FASTHUB_OPERATORS = Set.of("AIRTEL", "TIGO", "VODACOM", "HALOPESA");
    private static final String[] STARS = {"star_one", "star_two", "star_three", "star_four", "star_five"};

    private final String base;
    private final Map<String, Object> seed;
    private String minimumVersion;

    private final Map<Integer, Provider> providers = new LinkedHashMap<>();
    private final List<Item> publications = new ArrayList<>();
    private final List<Item> books = new ArrayList<>();
    private final List<Item> uwaridi = new ArrayList<>();
    private final List<Audio> audioBooks = new ArrayList<>();
    private final List<SubType> tzTypes = new ArrayList<>();
    private final List<SubType> eaTypes = new ArrayList<>();
    private final Map<String, List<String>> fileTexts = new HashMap<>();
    private final Map<String, Integer> promoUses = new HashMap<>();
    private final Map<String, Set<String>> promoRedeemed = new HashMap<>();

    private final Map<String, User> users = new HashMap<>();
    private final List<Subscription> subscriptions = new ArrayList<>();
    private final List<Payment> payments = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private final Map<String, Integer> ratings = new HashMap<>();
    private final List<Download> downloads = new ArrayList<>();
    private final Map<String, List<String>> tokens = new HashMap<>();
    private final Map<String, String> authKeys = new HashMap<>();
    private int nextId;

    Backend(String base, Map<String, Object> seed) {
        this.base = base;
        this.seed = seed;
        reset();
    }

    // ---------------------------------------------------------------- state

    static final class Provider {
        int id;
        String name;
        String region;
        String language;
        int price;
    }

    static final class Item {
        int id;
        int provider;
        String title;
        String language;
        String file;
        int price;
        Instant date;
        boolean featured;
        int downloads;
        final int[] stars = new int[5];
    }

    static final class Audio {
        int id;
        int publicationId;
        int provider;
        int price;
        int downloads;
        String file;
    }

    static final class SubType {
        int id;
        String name;
        int price;
        int days;
        int dailyLimit;
        String scope;
    }

    static final class User {
        final List<String> codes = new ArrayList<>();
        String code;
        Map<String, Object> profile;
    }

    static final class Subscription {
        String phone;
        SubType type;
        Integer provider;
        Instant start;
        Instant end;
    }

    static final class Payment {
        String ref;
        String phone;
        String vendor;
        SubType type;
        Integer provider;
        boolean paid;
    }

    static final class Purchase {
        String phone;
        String transactionId;
        int bookId;
        boolean paid;
    }

    static final class Download {
        String phone;
        int itemId;
        LocalDate day;
    }

    synchronized void reset() {
        minimumVersion = str(map(seed.get("app_status")), "minimum_version_name");
        for (List<?> list : List.of(publications, books, uwaridi, audioBooks, tzTypes, eaTypes, subscriptions,
                payments, purchases, downloads)) {
            list.clear();
        }
        for (Map<?, ?> map : List.of(providers, fileTexts, promoUses, promoRedeemed, users, ratings, tokens, authKeys)) {
            map.clear();
        }
        Instant today = LocalDate.now(ZoneOffset.UTC).atStartOfDay().toInstant(ZoneOffset.UTC);
        for (Map<String, Object> m : maps(seed.get("providers"))) {
            Provider p = new Provider();
            p.id = num(m.get("id"));
            p.name = str(m, "name");
            p.region = str(m, "region");
            p.language = str(m, "language");
            p.price = num(m.get("price"));
            providers.put(p.id, p);
        }
        loadItems("publications", publications, today);
        loadItems("books", books, today);
        loadItems("uwaridi_books", uwaridi, today);
        for (Map<String, Object> m : maps(seed.get("audio_books"))) {
            Audio a = new Audio();
            a.id = num(m.get("id"));
            a.publicationId = num(m.get("publication_id"));
            a.provider = num(m.get("provider"));
            a.price = num(m.get("price"));
            a.downloads = num(m.get("downloads"));
            a.file = str(m, "file");
            audioBooks.add(a);
            fileTexts.put(a.file, List.of("Audio book " + a.id, "eGazeti"));
        }
        Map<String, Object> types = map(seed.get("subscription_types"));
        loadTypes(types.get("tz_only"), tzTypes);
        loadTypes(types.get("east_africa"), eaTypes);
        for (Map<String, Object> m : maps(seed.get("promotions"))) {
            fileTexts.put(str(m, "file"), List.of(str(m, "name"), "eGazeti"));
        }
        for (Map<String, Object> m : maps(seed.get("promo_codes"))) {
            promoUses.put(str(m, "code"), num(m.get("uses")));
            promoRedeemed.put(str(m, "code"), new HashSet<>());
        }
        for (Map<String, Object> m : maps(seed.get("static_ads"))) {
            fileTexts.put(str(m, "file"), List.of("Advertisement " + num(m.get("id")), "eGazeti"));
        }
        nextId = 1;
        for (List<Item> list : List.of(publications, books, uwaridi)) {
            for (Item i : list) {
                nextId = Math.max(nextId, i.id + 1);
            }
        }
    }

    private void loadItems(String key, List<Item> into, Instant today) {
        for (Map<String, Object> m : maps(seed.get(key))) {
            Item i = new Item();
            i.id = num(m.get("id"));
            i.provider = num(m.get("provider"));
            Provider p = providers.get(i.provider);
            i.title = str(m, "title");
            i.language = m.containsKey("language") ? str(m, "language") : p != null ? p.language : "english";
            i.price = m.containsKey("price") ? num(m.get("price")) : p != null ? p.price : 0;
            i.file = str(m, "file");
            i.date = today.minus(num(m.get("days_ago")), ChronoUnit.DAYS);
            i.featured = Boolean.TRUE.equals(m.get("featured"));
            i.downloads = num(m.get("downloads"));
            into.add(i);
            indexFile(i);
        }
    }

    private void indexFile(Item i) {
        Provider p = providers.get(i.provider);
        fileTexts.put(i.file, List.of(i.title, p != null ? p.name : "", ISO.format(i.date).substring(0, 10), "eGazeti"));
    }

    private void loadTypes(Object list, List<SubType> into) {
        for (Map<String, Object> m : maps(list)) {
            SubType t = new SubType();
            t.id = num(m.get("id"));
            t.name = str(m, "name");
            t.price = num(m.get("price"));
            t.days = num(m.get("days"));
            t.dailyLimit = num(m.get("daily_limit"));
            t.scope = str(m, "scope");
            into.add(t);
        }
    }

    // ---------------------------------------------------------------- routing

    /** The JSON answer of an endpoint, or null when no endpoint has this path. */
    synchronized Map<String, Object> answer(String path, Map<String, Object> p) {
        switch (path) {
            case "/api/v2/get_app_status_android.json": return appStatus(p);
            case "/api/v5/limit_checker.json": return subscriptionCheck(p);
            case "/api/v5/main_publications_android": return contents(p, null);
            case "/api/v5/get_mwananchi.json": return contents(p, 1519);
            case "/api/v5/get_the_citizen.json": return contents(p, 1520);
            case "/api/v5/get_mwanaspoti.json": return contents(p, 1521);
            case "/api/v5/get_special_reports.json": return contents(p, 2733);
            case "/api/v3/get_publications.json": return books(p);
            case "/get_riwaya.json": return uwaridiBooks(p);
            case "/api/v3/get_audio_books.json": return audio(p);
            case "/api/v2/get_by_publication_id.json": return byPublicationId(p);
            case "/api/v2/get_by_provider_id.json": return byProviderId(p);
            case "/api/v3/search_archive.json": return archive(p);
            case "/api/v1/get_all_subscription_types.json": return subscriptionTypes();
            case "/api/v1/get_promotion_types.json": return promotionTypes(p);
            case "/api/v1/promote.json": return promote(p);
            case "/api/v1/update_profile.json": return updateProfile(p);
            case "/api/v5/fasthub_payment.json": return pay("fasthub", p);
            case "/api/v1/dt_sub_app_or_web.json": return pay("cellulant", p);
            case "/api/v1/dpo_subscribe_user.json": return pay("dpo", p);
            case "/api/v1/dpo_verify_purchase.json": return verifyPurchase(p);
            case "/api/v1/buy_a_book.json": return buyBook(p);
            case "/api/v1/get_subscriber_details.json": return subscriberDetails(p);
            case "/api/v1/rate_publication.json": return rate(p);
            case "/api/v1/increment_download.json": return incrementDownload(p);
            case "/api/v1/register_device_token.json": return registerToken(p);
            case "/api/v1/get_static_ads.json": return staticAds();
            case "/api/v1/get_ads.json": return ads();
            case "/api/v1/get_auth_key.json": return authKey(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- users

    static boolean validPhone(String phone) {
        return phone.matches("\\+?[0-9]{9,15}");
    }

    /**
     * A phone and code become a user the first time they are sent; the same phone with a code not
     * seen before is a device signing in, which becomes the phone's device (the others are stale).
     */
    private User noteDevice(String phone, String code) {
        if (!validPhone(phone) || code.isEmpty()) {
            return null;
        }
        User u = users.computeIfAbsent(phone, k -> new User());
        if (!u.codes.contains(code)) {
            u.codes.add(code);
            u.code = code;
        } else if (u.code == null) {
            u.code = code;
        }
        return u;
    }

    // ---------------------------------------------------------------- content

    private Map<String, Object> contents(Map<String, Object> p, Integer provider) {
        noteDevice(str(p, "phone"), str(p, "code"));
        Instant after = instant(str(p, "last_publication_date"));
        List<Item> list = publications.stream()
                .filter(i -> provider == null || i.provider == provider)
                .filter(i -> after == null || i.date.isAfter(after))
                .sorted(Comparator.comparing((Item i) -> i.date).reversed())
                .collect(Collectors.toList());
        return obj("result", items(list, "user_id"));
    }

    /** Top downloads (by download count) or featured books; all of them, as the services replace or update rows. */
    private Map<String, Object> books(Map<String, Object> p) {
        noteDevice(str(p, "phone"), str(p, "code"));
        List<Item> list;
        if ("featured".equals(str(p, "tag"))) {
            list = books.stream().filter(i -> i.featured).collect(Collectors.toList());
        } else {
            list = books.stream().sorted(Comparator.comparingInt((Item i) -> i.downloads).reversed())
                    .collect(Collectors.toList());
        }
        return obj("result", items(list, "user_id"));
    }

    private Map<String, Object> uwaridiBooks(Map<String, Object> p) {
        noteDevice(str(p, "phone"), str(p, "code"));
        return obj("result", items(uwaridi, "admin_user_id"));
    }

    private Map<String, Object> audio(Map<String, Object> p) {
        noteDevice(str(p, "phone"), str(p, "code"));
        String requestUuid = UUID.randomUUID().toString().replace("-", "");
        List<Object> result = new ArrayList<>();
        for (Audio a : audioBooks) {
            result.add(obj("audio_book_id", a.id, "corresponding_publication_id", a.publicationId,
                    "provider_id", a.provider, "price", a.price, "number_of_downloads", a.downloads,
                    "audio_file_name", a.file + ".wav", "front_cover_url", url(a.file + ".png"),
                    "actual_audio_url", url(a.file + ".wav"), "request_uuid", requestUuid));
        }
        return obj("code", 200, "result", result);
    }

    private Map<String, Object> byPublicationId(Map<String, Object> p) {
        Item item = findItem(num(p.get("item_id")));
        return obj("result", items(item == null ? List.of() : List.of(item), "user_id"));
    }

    private Map<String, Object> byProviderId(Map<String, Object> p) {
        int provider = num(p.get("item_id"));
        List<Item> list = new ArrayList<>();
        for (List<Item> source : List.of(publications, books, uwaridi)) {
            source.stream().filter(i -> i.provider == provider).forEach(list::add);
        }
        list.sort(Comparator.comparing((Item i) -> i.date).reversed());
        return obj("result", items(list, "user_id"));
    }

    private Map<String, Object> archive(Map<String, Object> p) {
        int provider = num(p.get("provider_id"));
        LocalDate start = day(str(p, "start_date"));
        LocalDate end = day(str(p, "end_date"));
        if (start == null || end == null || start.isAfter(end) || !providers.containsKey(provider)) {
            return obj("code", 501, "message", "Invalid inputs");
        }
        List<Item> list = publications.stream()
                .filter(i -> i.provider == provider)
                .filter(i -> {
                    LocalDate d = i.date.atZone(ZoneOffset.UTC).toLocalDate();
                    return !d.isBefore(start) && !d.isAfter(end);
                })
                .sorted(Comparator.comparing((Item i) -> i.date).reversed())
                .collect(Collectors.toList());
        if (list.isEmpty()) {
            return obj("code", 404, "message", "Search not found");
        }
        return obj("code", 200, "result", items(list, "user_id"));
    }

    private List<Object> items(List<Item> list, String providerKey) {
        List<Object> out = new ArrayList<>();
        for (Item i : list) {
            String date = ISO.format(i.date);
            out.add(obj("id", i.id, providerKey, i.provider, "title", i.title, "created_at", date,
                    "publication_date", date, "pdf_content_file_name", i.file + ".pdf",
                    "cover_photo_url", url(i.file + ".png"), "back_cover_photo_url", url(i.file + "_back.png"),
                    "pdf_content_url", url(i.file + ".pdf"), "price", i.price, "language", i.language,
                    STARS[0], i.stars[0], STARS[1], i.stars[1], STARS[2], i.stars[2], STARS[3], i.stars[3],
                    STARS[4], i.stars[4]));
        }
        return out;
    }

    private Item findItem(int id) {
        for (List<Item> list : List.of(publications, books, uwaridi)) {
            for (Item i : list) {
                if (i.id == id) {
                    return i;
                }
            }
        }
        return null;
    }

    private Map<String, Object> subscriptionTypes() {
        String updatedAt = str(map(seed.get("subscription_types")), "updated_at");
        return obj("tz_only_subscription_type", types(tzTypes, updatedAt),
                "east_africa_subscription_types", types(eaTypes, updatedAt));
    }

    private static List<Object> types(List<SubType> list, String updatedAt) {
        List<Object> out = new ArrayList<>();
        for (SubType t : list) {
            out.add(obj("id", t.id, "name", t.name, "price", t.price, "updated_at", updatedAt));
        }
        return out;
    }

    private Map<String, Object> promotionTypes(Map<String, Object> p) {
        if (!users.containsKey(str(p, "phone"))) {
            return obj("status", 404, "message", "User not found");
        }
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> m : maps(seed.get("promotions"))) {
            result.add(obj("id", num(m.get("id")), "name", str(m, "name"), "amount", num(m.get("amount")),
                    "number_of_days", num(m.get("number_of_days")), "photo_url", url(str(m, "file") + ".png")));
        }
        return obj("status", 200, "result", result);
    }

    private Map<String, Object> staticAds() {
        Instant now = Instant.now();
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> m : maps(seed.get("static_ads"))) {
            Instant start = now.minus(num(m.get("start_days_ago")), ChronoUnit.DAYS);
            Instant end = now.plus(num(m.get("end_in_days")), ChronoUnit.DAYS);
            if (end.isBefore(now)) {
                continue;
            }
            String file = str(m, "file");
            result.add(obj("id", num(m.get("id")), "referal_url", url(file + ".pdf"), "photo_url", url(file + ".png"),
                    "price", num(m.get("price")), "start_date", ISO.format(start), "end_date", ISO.format(end)));
        }
        return obj("code", 200, "result", result);
    }

    private Map<String, Object> ads() {
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> m : maps(seed.get("ads"))) {
            result.add(obj("id", num(m.get("id")), "name", str(m, "name"), "unit_code", str(m, "unit_code"),
                    "click_counter", 0));
        }
        return obj("code", 200, "result", result);
    }

    private Map<String, Object> authKey(Map<String, Object> p) {
        String key = authKeys.computeIfAbsent(str(p, "phone"), k -> UUID.randomUUID().toString().replace("-", ""));
        return obj("code", 200, "auth_key", key);
    }

    private Map<String, Object> appStatus(Map<String, Object> p) {
        String platform = str(p, "platform");
        if (!platform.isEmpty() && !platform.equalsIgnoreCase("android")) {
            return obj("code", 404, "message", "Unknown platform " + platform);
        }
        String minimum = minimumVersion;
        boolean upToDate = compareVersions(str(p, "version_name"), minimum) >= 0;
        String description = upToDate ? "eGazeti is up to date"
                : "This version of eGazeti is no longer supported. Please update to version " + minimum + " or newer.";
        return obj("code", 200, "result", List.of(obj("status", upToDate, "description", description)));
    }

    synchronized void setMinimumVersion(String version) {
        minimumVersion = version;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("[^0-9]+");
        String[] y = b.trim().split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (u != v) {
                return Integer.compare(u, v);
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- subscriptions and billing

    private Map<String, Object> subscriptionCheck(Map<String, Object> p) {
        String phone = str(p, "phone");
        String code = str(p, "code");
        User u = noteDevice(phone, code);
        if (u == null) {
            return obj("code", 504, "limit", 0, "message", "Phone number is not registered");
        }
        if (!code.equals(u.code)) {
            return obj("code", 620, "message",
                    "Namba yako ya simu inatumika kwenye kifaa kingine. Tumia eGazeti kwenye kifaa kimoja tu.");
        }
        Integer provider = requestedProvider(map(p.get("subscription")));
        List<Subscription> active = active(phone);
        if (active.isEmpty()) {
            return obj("code", 503, "message", "No active subscription");
        }
        List<Subscription> covering = active.stream().filter(s -> covers(s, provider)).collect(Collectors.toList());
        if (covering.isEmpty()) {
            Provider wanted = providers.get(provider);
            boolean tanzaniaOnly = active.stream().anyMatch(s -> "tz".equals(s.type.scope));
            if (tanzaniaOnly && wanted != null && !"tz".equals(wanted.region)) {
                return obj("code", 201, "message", "You are subscribed to Tanzania publications only. "
                        + "To read all East Africa publications, please subscribe to an East Africa bundle");
            }
            Subscription s = active.get(active.size() - 1);
            return obj("code", 202, "message", "Your subscription is for " + providerName(s.provider) + " only",
                    "subscription_type", s.type.name);
        }
        int limit = covering.stream().mapToInt(s -> s.type.dailyLimit).max().orElse(0);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        long used = downloads.stream().filter(d -> d.phone.equals(phone) && d.day.equals(today)).count();
        return obj("code", used >= limit ? 502 : 200, "limit", limit);
    }

    private List<Subscription> active(String phone) {
        Instant now = Instant.now();
        return subscriptions.stream().filter(s -> s.phone.equals(phone) && s.end.isAfter(now))
                .collect(Collectors.toList());
    }

    private boolean covers(Subscription s, Integer provider) {
        if (provider == null || "east_africa".equals(s.type.scope)) {
            return true;
        }
        if ("tz".equals(s.type.scope)) {
            Provider wanted = providers.get(provider);
            return wanted == null || "tz".equals(wanted.region);
        }
        return provider.equals(s.provider);
    }

    /** The provider a subscription item asks for: its publication's, else the one named. */
    private Integer requestedProvider(Map<String, Object> sub) {
        Item item = findItem(num(sub.get("publication_id")));
        if (item != null) {
            return item.provider;
        }
        String name = str(sub, "provider_name");
        for (Provider p : providers.values()) {
            if (p.name.equalsIgnoreCase(name)) {
                return p.id;
            }
        }
        return null;
    }

    private String providerName(Integer provider) {
        Provider p = provider == null ? null : providers.get(provider);
        return p == null ? "one publication" : p.name;
    }

    private SubType subscriptionType(Map<String, Object> sub) {
        String name = str(sub, "name");
        int id = num(sub.get("id"));
        for (List<SubType> list : List.of(tzTypes, eaTypes)) {
            for (SubType t : list) {
                if (name.isEmpty() ? t.id == id : t.name.equals(name)) {
                    return t;
                }
            }
        }
        return null;
    }

    private SubType subscriptionType(int id) {
        for (List<SubType> list : List.of(tzTypes, eaTypes)) {
            for (SubType t : list) {
                if (t.id == id) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A payment request is recorded as pending and answered as accepted; nothing is ever paid here. */
    private Map<String, Object> pay(String vendor, Map<String, Object> p) {
        String phone = str(p, "phone");
        Map<String, Object> sub = map(p.get("subscription"));
        SubType type = subscriptionType(sub);
        String problem = !validPhone(phone) ? "Invalid phone number"
                : type == null ? "Unknown subscription type '" + str(sub, "name") + "'" : null;
        if ("fasthub".equals(vendor) && problem == null && !FASTHUB_OPERATORS.contains(str(p, "mno"))) {
            return obj("status", "success", "cell_request_status",
                    obj("error_code", 10020, "error_description", "Mobile network operator not supported"));
        }
        if (problem != null) {
            switch (vendor) {
                case "fasthub":
                    return obj("status", "failed", "cell_request_status", obj("error_code", 400, "error_description", problem));
                case "cellulant":
                    return obj("status", "failed", "cell_request_status", obj("status_code", 400, "status_description", problem));
                default:
                    return obj("status", "failed", "dpo_mayment_url", "", "cell_request_status",
                            obj("result", "801", "result_explanation", problem, "transaction_token", ""));
            }
        }
        Payment payment = new Payment();
        payment.phone = phone;
        payment.vendor = vendor;
        payment.type = type;
        payment.provider = requestedProvider(sub);
        payment.ref = "dpo".equals(vendor) ? UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT)
                : str(p, "requestor_id");
        payments.add(payment);
        String what = "Tsh " + type.price + " for " + type.name;
        switch (vendor) {
            case "fasthub":
                return obj("status", "success", "cell_request_status",
                        obj("error_code", 200, "error_description", "USSD push sent to " + phone + " to pay " + what));
            case "cellulant":
                return obj("status", "success", "cell_request_status",
                        obj("status_code", 200, "status_description", "Payment request sent to " + phone + " to pay " + what));
            default:
                return obj("status", "success", "dpo_mayment_url", url("", "/dpo/pay?ID="), "cell_request_status",
                        obj("result", "000", "result_explanation", "Transaction created: " + what,
                                "transaction_token", payment.ref));
        }
    }

    private Map<String, Object> verifyPurchase(Map<String, Object> p) {
        String token = str(p, "transaction_token");
        for (Payment payment : payments) {
            if ("dpo".equals(payment.vendor) && payment.ref.equals(token)) {
                return obj("result", payment.paid ? "Transaction paid"
                        : "Error: transaction " + token + " is not paid yet");
            }
        }
        return obj("result", "Error: no transaction with token " + token);
    }

    synchronized String dpoPage(String token) {
        for (Payment payment : payments) {
            if ("dpo".equals(payment.vendor) && payment.ref.equals(token)) {
                return "<html><body><h1>DPO payment</h1><p>Tsh " + payment.type.price + " for " + payment.type.name
                        + ": " + (payment.paid ? "paid" : "waiting for payment") + "</p></body></html>";
            }
        }
        return null;
    }

    private Map<String, Object> buyBook(Map<String, Object> p) {
        String phone = str(p, "phone");
        User u = noteDevice(phone, str(p, "code"));
        if (u == null || !str(p, "code").equals(u.code)) {
            return obj("code", 600, "message", "Invalid user");
        }
        int bookId = num(map(p.get("book")).get("id"));
        Item book = findItem(bookId);
        if (book == null) {
            return obj("code", 404, "message", "No book with id " + bookId);
        }
        Purchase pending = null;
        for (Purchase purchase : purchases) {
            if (purchase.phone.equals(phone) && purchase.bookId == bookId) {
                if (purchase.paid) {
                    return obj("code", 200, "message", "Book already purchased");
                }
                pending = purchase;
            }
        }
        if (pending == null) {
            pending = new Purchase();
            pending.phone = phone;
            pending.bookId = bookId;
            pending.transactionId = str(p, "transaction_id");
            purchases.add(pending);
        }
        return obj("code", 601, "message", "Please complete the payment of Tsh " + book.price + " for " + book.title);
    }

    private Map<String, Object> subscriberDetails(Map<String, Object> p) {
        String phone = str(p, "phone");
        if (!validPhone(phone)) {
            return obj("code", 502, "message", "Invalid phone number");
        }
        if (!users.containsKey(phone)) {
            return obj("code", 404, "message", "User not found");
        }
        Instant now = Instant.now();
        List<Object> result = new ArrayList<>();
        subscriptions.stream().filter(s -> s.phone.equals(phone)).sorted(Comparator.comparing((Subscription s) -> s.start))
                .forEach(s -> result.add(obj("start_date", ISO.format(s.start), "end_date", ISO.format(s.end),
                        "egazeti_subscription_type_id", s.type.id, "subscription_type", s.type.name,
                        "status", s.end.isAfter(now))));
        if (result.isEmpty()) {
            return obj("code", 501, "message", "User is not subscribed");
        }
        return obj("code", 200, "result", result);
    }

    // ---------------------------------------------------------------- account

    private Map<String, Object> promote(Map<String, Object> p) {
        String phone = str(p, "phone");
        String code = str(p, "code").trim().toUpperCase(Locale.ROOT);
        List<?> promoters = seed.get("promoters") instanceof List ? (List<?>) seed.get("promoters") : List.of();
        if (!promoters.contains(phone)) {
            return obj("code", 601, "message", "You are not authorized to promote users");
        }
        if (!promoUses.containsKey(code)) {
            return obj("code", 404, "message", "Promo code " + code + " not found");
        }
        if (promoRedeemed.get(code).contains(phone)) {
            return obj("code", 201, "message", "Promo code " + code + " was already applied");
        }
        if (promoUses.get(code) <= 0) {
            return obj("code", 602, "message", "Promo code " + code + " has been used up");
        }
        promoUses.put(code, promoUses.get(code) - 1);
        promoRedeemed.get(code).add(phone);
        String promotion = "";
        for (Map<String, Object> m : maps(seed.get("promo_codes"))) {
            if (str(m, "code").equals(code)) {
                for (Map<String, Object> pr : maps(seed.get("promotions"))) {
                    if (num(pr.get("id")) == num(m.get("promotion_id"))) {
                        promotion = ": " + str(pr, "name") + " (" + num(pr.get("number_of_days")) + " days)";
                    }
                }
            }
        }
        return obj("code", 200, "message", "Promo code " + code + " accepted" + promotion);
    }

    /** status 200 = invalid email and 500 = failure, as UserProfileService reads them; 201 = stored. */
    private Map<String, Object> updateProfile(Map<String, Object> p) {
        User u = users.get(str(p, "phone"));
        if (u == null) {
            return obj("status", 500, "message", "Update failed: unknown user");
        }
        String email = str(p, "email").trim();
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return obj("status", 200, "message", "Invalid email address");
        }
        if (str(p, "first_name").trim().isEmpty() || str(p, "last_name").trim().isEmpty()) {
            return obj("status", 500, "message", "Update failed: first and last name are required");
        }
        u.profile = new LinkedHashMap<>(p);
        return obj("status", 201, "message", "Profile updated");
    }

    private Map<String, Object> rate(Map<String, Object> p) {
        String phone = str(p, "phone");
        if (!users.containsKey(phone)) {
            return obj("code", 501, "message", "Unknown user");
        }
        int star = List.of(STARS).indexOf(str(p, "rating_field"));
        if (star < 0) {
            return obj("code", 500, "message", "Invalid rating " + str(p, "rating_field"));
        }
        Item item = findItem(num(p.get("publication_id")));
        if (item == null) {
            return obj("code", 404, "message", "Publication not found");
        }
        Integer before = ratings.put(phone + "/" + item.id, star);
        item.stars[star]++;
        if (before != null) {
            item.stars[before]--;
            return obj("code", 201, "message", "Your rating was updated");
        }
        return obj("code", 200, "message", "Thanks for rating");
    }

    private Map<String, Object> incrementDownload(Map<String, Object> p) {
        String phone = str(p, "phone");
        noteDevice(phone, str(p, "code"));
        int id = num(p.get("item_id"));
        Item item = findItem(id);
        Audio audio = audioBooks.stream().filter(a -> a.id == id).findFirst().orElse(null);
        if (item == null && audio == null) {
            return obj("code", 404, "message", "No item with id " + id);
        }
        int count = item != null ? ++item.downloads : ++audio.downloads;
        if (validPhone(phone)) {
            Download d = new Download();
            d.phone = phone;
            d.itemId = id;
            d.day = LocalDate.now(ZoneOffset.UTC);
            downloads.add(d);
        }
        return obj("code", 200, "message", "Download counted", "number_of_downloads", count);
    }

    private Map<String, Object> registerToken(Map<String, Object> p) {
        String token = str(p, "token");
        if (token.isEmpty()) {
            return obj("code", 400, "message", "Token missing");
        }
        String phone = str(p, "phone");
        tokens.computeIfAbsent(phone.isEmpty() ? str(p, "du_id") : phone, k -> new ArrayList<>()).add(token);
        return obj("code", 200, "message", "Token registered");
    }

    // ---------------------------------------------------------------- files

    /** Bytes of /files/<name>, made from the data, or null when the data names no such file. */
    synchronized byte[] file(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String stem = name.substring(0, dot);
        String ext = name.substring(dot + 1);
        switch (ext) {
            case "png":
                String owner = stem.endsWith("_back") ? stem.substring(0, stem.length() - 5) : stem;
                return fileTexts.containsKey(owner) ? Media.png(stem) : null;
            case "pdf":
                return fileTexts.containsKey(stem) ? Media.pdf(fileTexts.get(stem)) : null;
            case "wav":
                return audioBooks.stream().anyMatch(a -> a.file.equals(stem)) ? Media.wav() : null;
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- test-only operations

    synchronized int markPaid(String phone) {
        int count = 0;
        for (Payment payment : payments) {
            if (payment.phone.equals(phone) && !payment.paid) {
                payment.paid = true;
                addSubscription(phone, payment.type, payment.provider);
                count++;
            }
        }
        for (Purchase purchase : purchases) {
            if (purchase.phone.equals(phone) && !purchase.paid) {
                purchase.paid = true;
                count++;
            }
        }
        return count;
    }

    synchronized void markSubscriptionPaid(String phone, int typeId, Integer providerId) {
        SubType type = subscriptionType(typeId);
        if (type == null) {
            throw new IllegalArgumentException("no subscription type " + typeId);
        }
        addSubscription(phone, type, providerId);
    }

    private void addSubscription(String phone, SubType type, Integer provider) {
        users.computeIfAbsent(phone, k -> new User());
        Subscription s = new Subscription();
        s.phone = phone;
        s.type = type;
        s.provider = provider;
        s.start = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        s.end = s.start.plus(type.days, ChronoUnit.DAYS);
        subscriptions.add(s);
    }

    synchronized void markBookPaid(String phone, int bookId) {
        users.computeIfAbsent(phone, k -> new User());
        Purchase purchase = new Purchase();
        purchase.phone = phone;
        purchase.bookId = bookId;
        purchase.transactionId = "";
        purchase.paid = true;
        purchases.add(purchase);
    }

    synchronized void signIn(String phone, String code) {
        noteDevice(phone, code);
    }

    synchronized int addPublication(int providerId, String title) {
        Item i = new Item();
        i.id = nextId++;
        i.provider = providerId;
        Provider p = providers.get(providerId);
        i.title = title;
        i.language = p != null ? p.language : "english";
        i.price = p != null ? p.price : 0;
        i.file = "publication_" + i.id;
        i.date = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        publications.add(i);
        indexFile(i);
        return i.id;
    }

    synchronized Map<String, Object> profile(String phone) {
        User u = users.get(phone);
        return u == null || u.profile == null ? null : new LinkedHashMap<>(u.profile);
    }

    synchronized String deviceToken(String phoneOrDeviceId) {
        List<String> sent = tokens.get(phoneOrDeviceId);
        return sent == null ? null : sent.get(sent.size() - 1);
    }

    synchronized int tokensSent(String phoneOrDeviceId) {
        return tokens.getOrDefault(phoneOrDeviceId, List.of()).size();
    }

    synchronized int downloads(int itemId) {
        Item item = findItem(itemId);
        if (item != null) {
            return item.downloads;
        }
        return audioBooks.stream().filter(a -> a.id == itemId).mapToInt(a -> a.downloads).findFirst().orElse(0);
    }

    // ---------------------------------------------------------------- helpers

    private String url(String file) {
        return url(file, "/files/");
    }

    private String url(String file, String path) {
        return base + path + file;
    }

    private static Instant instant(String s) {
        try {
            return Instant.from(ISO.parse(s.trim()));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static LocalDate day(String s) {
        try {
            return LocalDate.parse(s.trim(), ARCHIVE_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : Map.of();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (o instanceof List) {
            for (Object e : (List<Object>) o) {
                if (e instanceof Map) {
                    out.add((Map<String, Object>) e);
                }
            }
        }
        return out;
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    /** An int from a JSON number or numeric text; 0 otherwise. */
    static int num(Object v) {
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v == null ? 0 : Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
