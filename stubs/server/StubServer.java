/*
 * Stub server: a small working stand-in for the groupware server (paths /gwneo/..., /mobile/help/...)
 * and its on-premises file box (paths /radix/...), for running and testing the app without them.
 * JDK only. Run: java stubs/server/StubServer.java <httpPort> <httpsPort> <dataDir> [data.properties]
 * (port 0 = any free port; the ports in use are printed), or call StubServer.start(...) from a test.
 *
 * Start data (accounts, minimum app version, address book, share folder, attachments) comes from
 * data.properties (-Dstub.data, else <dataDir>/data.properties, else stubs/server/data.properties).
 * State lives in memory and under dataDir: box/<ddns>/share/ (share folder), attached/<companyId>/,
 * customer/<companyId>/, addressbook/<companyId>.properties, state/<companyId>-<userId>.properties
 * (push flags and token, sort setting), opinions.txt. Both servers bind to 127.0.0.1 and serve every
 * path; HTTPS uses a self-signed certificate made with keytool at first start:
 * <dataDir>/stub-keystore.p12 (server), stub-truststore.p12 and stub-cert.pem (clients), hosts
 * (for -Djdk.net.hosts.file: localhost and every <ddns>.service.example on 127.0.0.1).
 * Cloud API requests (POST /gwneo/mobile/*.page, CustomerUpdateAttachedFile.page) name their user
 * with the form fields login_company + login_user (login_password checked when sent) or with the
 * GWSESSION cookie that loginauth and the web auto-login set.
 */
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.*;

public class StubServer {
    static final String BOX_DOMAIN = ".service.example", STORE_PASS = "changeit", XML = "text/xml; charset=UTF-8";
    /** Address fields in the order getaddressdetail answers them (the order AddressDetailXml reads them). */
    static final String[] ADDRESS_FIELDS = {"shareAddressFlg", "tags", "companyName", "addressUji", "addressNa",
        "addressUjiKana", "addressNaKana", "officialPosition", "userGroup", "addressNo", "userAddress", "homepageUrl",
        "mail", "tel", "faxNo", "addressRemarks", "image"};
    /** saveaddress form fields, in ADDRESS_FIELDS order. */
    static final String[] SAVE_FIELDS = {"share_address_flg", "tag_id", "company_name", "address_uji", "address_na",
        "address_uji_kana", "address_na_kana", "official_position", "user_group", "address_no", "user_address", "homepage_url",
        "mail_address", "tel_no", "fax_no", "address_remarks", "image"};

    final File dir;
    final Properties data = new Properties();
    final List<Account> accounts = new ArrayList<>();
    final Map<String, Account> sessions = new ConcurrentHashMap<>();
    final Map<String, TreeMap<Integer, Map<String, String>>> books = new HashMap<>();
    final String minVersion;
    final byte[] secret;
    HttpServer http;
    HttpsServer https;
    ExecutorService pool;

    /** Starts both servers (port 0 = any free port) on 127.0.0.1 with their state in dataDir. */
    public static StubServer start(int httpPort, int httpsPort, File dataDir) throws Exception {
        StubServer s = new StubServer(dataDir);
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        s.https.setHttpsConfigurator(new HttpsConfigurator(s.sslContext()));
        for (HttpServer server : new HttpServer[] {s.http, s.https}) {
            server.createContext("/", s::handle);
            server.setExecutor(s.pool);
            server.start();
        }
        return s;
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int httpsPort() { return https.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: java StubServer.java <httpPort> <httpsPort> <dataDir> [data.properties]");
            System.exit(2);
        }
        if (args.length > 3) System.setProperty("stub.data", args[3]);
        StubServer s = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), new File(args[2]));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("http=" + s.httpPort() + " https=" + s.httpsPort());
        System.out.println("truststore=" + new File(s.dir, "stub-truststore.p12") + " hosts=" + new File(s.dir, "hosts"));
    }

    StubServer(File dataDir) throws Exception {
        dir = dataDir.getAbsoluteFile();
        dir.mkdirs();
        String prop = System.getProperty("stub.data");
        File df = prop != null ? new File(prop) : new File(dir, "data.properties");
        data.putAll(load(df.exists() ? df : new File("stubs/server/data.properties")));
        minVersion = data.getProperty("app.minVersion", "0");
        for (int i = 1; data.containsKey("account." + i + ".company"); i++) accounts.add(new Account(data, "account." + i + "."));
        File sf = new File(dir, "stub-secret");
        if (!sf.exists()) write(sf, UUID.randomUUID().toString().getBytes(UTF_8));
        secret = Files.readAllBytes(sf.toPath());
        seed();
    }

    // ---------------------------------------------------------------- start data and certificate

    /** Fills a share folder and the attachments the first time, from box.<ddns>.* and attached.<companyId>.* of the data. */
    void seed() throws IOException {
        for (Account a : accounts) {
            File root = boxRoot(a.ddns), att = new File(dir, "attached/" + a.companyId);
            if (!a.ddns.isEmpty() && root.mkdirs()) {
                for (String k : keys("box." + a.ddns + ".")) {
                    String[] v = (data.getProperty(k) + "|").split("\\|", 2);
                    File f = new File(root, v[0]);
                    if (k.contains(".dir.")) f.mkdirs();
                    else if (k.contains(".base64.")) write(f, Base64.getMimeDecoder().decode(v[1].replace("|", "")));
                    else write(f, v[1].substring(0, v[1].length() - 1).getBytes(UTF_8));
                }
            }
            if (att.mkdirs()) {
                for (String k : keys("attached." + a.companyId + ".")) {
                    String[] v = data.getProperty(k).split("\\|", 2);
                    write(new File(att, v[0]), v[1].getBytes(UTF_8));
                }
            }
            book(a.companyId);
        }
    }

    List<String> keys(String prefix) {
        List<String> l = new ArrayList<>();
        for (String k : data.stringPropertyNames()) if (k.startsWith(prefix)) l.add(k);
        l.sort(null);
        return l;
    }

    SSLContext sslContext() throws Exception {
        File ks = new File(dir, "stub-keystore.p12"), ts = new File(dir, "stub-truststore.p12");
        File pem = new File(dir, "stub-cert.pem"), hosts = new File(dir, "hosts");
        StringBuilder h = new StringBuilder("127.0.0.1 localhost\n"), san = new StringBuilder("SAN=dns:localhost,ip:127.0.0.1");
        String cn = "localhost";
        for (Account a : accounts) {
            String host = a.ddns + BOX_DOMAIN;
            if (a.ddns.isEmpty() || h.indexOf(" " + host + "\n") >= 0) continue;
            h.append("127.0.0.1 ").append(host).append('\n');
            san.append(",dns:").append(host);
            if (cn.equals("localhost")) cn = host;
        }
        // reused while the host names stay the same: a client JVM reads its trust store once
        if (!(ks.exists() && ts.exists() && hosts.exists() && new String(Files.readAllBytes(hosts.toPath()), UTF_8).equals(h.toString()))) {
            for (File f : new File[] {ks, ts, pem}) f.delete();
            String kt = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            keytool(kt, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + cn, "-ext", san.toString(), "-keystore", ks.getPath(), "-storetype", "PKCS12",
                "-storepass", STORE_PASS, "-keypass", STORE_PASS);
            keytool(kt, "-exportcert", "-rfc", "-alias", "stub", "-keystore", ks.getPath(), "-storepass", STORE_PASS, "-file", pem.getPath());
            // certificate unencrypted and no MAC: the trust store loads with or without javax.net.ssl.trustStorePassword
            keytool(kt, "-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE", "-J-Dkeystore.pkcs12.macAlgorithm=NONE",
                "-importcert", "-noprompt", "-alias", "stub", "-file", pem.getPath(), "-keystore", ts.getPath(),
                "-storetype", "PKCS12", "-storepass", STORE_PASS);
            write(hosts, h.toString().getBytes(UTF_8));
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) { store.load(in, STORE_PASS.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STORE_PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void keytool(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // ---------------------------------------------------------------- dispatch

    void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            String p = r.path;
            if (p.startsWith("/gwneo/mobile/") && p.endsWith(".page")) cloud(r, p.substring(14, p.length() - 5));
            else if (p.equals("/gwneo/webmobile/customer/CustomerUpdateAttachedFile.page")) customerUpdate(r);
            else if (p.startsWith("/s3/customer/")) signedObject(r);
            else if (p.equals("/radix/AlritViewerGetFolderInfo.page")) boxFolderInfo(r);
            else if (p.equals("/radix/AlritViewerFileUpload.page")) boxUpload(r);
            else if (p.equals("/radix/AlritViewerGetFile.page")) boxGetFile(r);
            else if (p.equals("/gwneo/login/MobileAutoLogin.page")) webAutoLogin(r);
            else if (p.equals("/gwneo/login/MobileLogin.page")) sendHtml(r, 403, "ログイン", "<p>ログインできませんでした。(" + esc(r.p("error")) + ")</p>", "");
            else if (p.equals("/gwneo/webmobile/pmail/MailDetailInputInit.page")) mailInputPage(r);
            else if (p.startsWith("/gwneo/webmobile/")) portalPage(r);
            else if (p.equals("/radix/MobileAutoLogin.page")) boxAutoLogin(r);
            else if (p.equals("/radix/sharefolder/SelectUploadFolder.page")) selectFolderPage(r);
            else if (p.equals("/radix/LoginAttestRemote.page")) remoteAttest(r);
            else if (p.equals("/mobile/help/LoginScreen/LoginScreen.html")) sendHtml(r, 200, "ログインヘルプ",
                "<h1>ログインヘルプ</h1><p>会社ID、ユーザーID、パスワードを入力して「ログイン」を押してください。</p>"
                + "<p>接続先を変更するには「サーバ変更」から選びます。</p>", "");
            else text(ex, 404, "not found: " + p);
        } catch (Exception e) {
            e.printStackTrace();
            text(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- groupware API

    void cloud(Req r, String ifname) throws Exception {
        if (ifname.equals("loginauth")) { loginauth(r); return; }
        Account a = identify(r);
        if (a == null && (ifname.startsWith("upload") || ifname.startsWith("download"))) { text(r.ex, 403, "not logged in"); return; }
        if (a == null) { sendXml(r, result("-1", "ログインしていません。")); return; }
        switch (ifname) {
            case "setpushcontrol":
                if (r.p("type").split(",").length != r.p("push_flg").split(",").length || !r.p("push_flg").matches("[01](,[01])*")) {
                    sendXml(r, result("-1", "push_flg と type の数が合いません。"));
                    return;
                }
                saveState(a, "push_type", r.p("type"), "push_flg", r.p("push_flg"), "push_token", r.p("apns_push_token"));
                sendXml(r, result("0", ""));
                return;
            case "setfoldersortsetting":
                if (!r.p("sort_order").matches("\\d+") || !r.p("sort_type").matches("\\d+")) {
                    sendXml(r, result("-1", "並び順の指定が正しくありません。"));
                    return;
                }
                saveState(a, "sort_order", r.p("sort_order"), "sort_type", r.p("sort_type"));
                sendXml(r, result("0", ""));
                return;
            case "getappliopinion":
                if (r.p("opinion_text").trim().isEmpty()) { sendXml(r, result("-1", "ご意見が空です。")); return; }
                synchronized (this) {
                    Files.write(new File(dir, "opinions.txt").toPath(), ("---- " + date(System.currentTimeMillis()) + " " + a.company + "/"
                        + a.user + "\n" + r.p("opinion_text") + "\n").getBytes(UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                sendXml(r, result("0", ""));
                return;
            case "getaddresslist": addressList(r, a); return;
            case "getaddressdetail": addressDetail(r, a); return;
            case "saveaddress": saveAddress(r, a); return;
            case "uploadmailattached": case "uploadmessengerattached": case "uploadnoticeboardattached": case "uploadtaskattached":
                attachedUpload(r, a, ifname.substring(6, ifname.length() - 8)); return;
            case "downloadmailattached": case "downloadmessengerattached": case "downloadnoticeboardattached": case "downloadtaskattached":
                attachedDownload(r, a, ifname.substring(8, ifname.length() - 8)); return;
            default: text(r.ex, 404, "unknown interface: " + ifname);
        }
    }

    void loginauth(Req r) throws Exception {
        String company = r.p("login_company"), user = r.p("login_user"), version = r.p("version");
        String versionError = version.isEmpty() ? "アプリのバージョンが送られていません。"
            : compareVersion(version, minVersion) < 0 ? "このバージョン(" + version + ")はご利用いただけません。"
                + minVersion + " 以上に更新してください。" : "";
        if (company.isEmpty() && user.isEmpty()) { // the server probe of ServerChangeVC: a version check only
            sendXml(r, result(versionError.isEmpty() ? "0" : "-1", versionError));
            return;
        }
        Account a = find(company, user);
        String error = a == null || !a.password.equals(r.p("login_password"))
            ? "会社ID、ユーザーID、パスワードのいずれかが正しくありません。" : r.f.containsKey("version") ? versionError : "";
        if (!error.isEmpty()) { sendXml(r, result("-1", error)); return; }
        if (!r.p("apns_push_token").isEmpty()) saveState(a, "push_token", r.p("apns_push_token"));
        saveState(a, "last_login", date(System.currentTimeMillis()));
        r.ex.getResponseHeaders().add("Set-Cookie", "GWSESSION=" + newSession(a) + "; Path=/");
        String port = a.boxPort.isEmpty() || a.boxPort.equals("0") ? String.valueOf(httpsPort()) : a.boxPort;
        sendXml(r, result("0", "") + x("id", a.userId) + x("userCd", a.user) + x("ddns", a.ddns) + x("customerNo", a.customerNo)
            + x("alritPort", a.ddns.isEmpty() ? "" : port) + x("alritVersion", a.boxVersion) + x("companyId", a.companyId));
    }

    // ---------------------------------------------------------------- address book

    /** A company's address book: id -> field -> value; first from data.properties, then from its file. */
    synchronized TreeMap<Integer, Map<String, String>> book(String companyId) throws IOException {
        TreeMap<Integer, Map<String, String>> b = books.get(companyId);
        if (b != null) return b;
        File f = new File(dir, "addressbook/" + companyId + ".properties");
        Properties src = f.exists() ? load(f) : data;
        String prefix = f.exists() ? "address." : "address." + companyId + ".";
        books.put(companyId, b = new TreeMap<>());
        for (String k : src.stringPropertyNames()) {
            String[] idField = k.startsWith(prefix) ? k.substring(prefix.length()).split("\\.", 2) : new String[0];
            if (idField.length == 2 && idField[0].matches("\\d+"))
                b.computeIfAbsent(Integer.valueOf(idField[0]), id -> new LinkedHashMap<>()).put(idField[1], src.getProperty(k));
        }
        if (!f.exists()) storeBook(companyId);
        return b;
    }

    synchronized void storeBook(String companyId) throws IOException {
        Properties p = new Properties();
        books.get(companyId).forEach((id, e) -> e.forEach((k, v) -> p.setProperty("address." + id + "." + k, v)));
        store(p, new File(dir, "addressbook/" + companyId + ".properties"), "address book of company " + companyId);
    }

    void addressList(Req r, Account a) throws IOException {
        List<String> hits = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Integer, Map<String, String>> en : book(a.companyId).entrySet()) {
                Map<String, String> e = en.getValue(), text = new HashMap<>(e);
                text.keySet().removeAll(Arrays.asList("tags", "shareAddressFlg", "image"));
                boolean ok = r.p("search_way").equals("1") ? has(String.join("\n", text.values()), r.p("esearch_text"))
                    : has(g(e, "addressUji") + g(e, "addressNa") + g(e, "addressUjiKana") + g(e, "addressNaKana"), r.p("search_name"))
                        && has(g(e, "mail"), r.p("search_mail")) && has(g(e, "companyName"), r.p("search_company"))
                        && (r.p("tag_id").isEmpty() || Arrays.asList(g(e, "tags").split(",")).contains(r.p("tag_id")));
                if (ok) hits.add("<address>" + x("addressId", en.getKey()) + x("companyName", g(e, "companyName"))
                    + x("addressName", (g(e, "addressUji") + " " + g(e, "addressNa")).trim())
                    + list("mail", "mailAddress", g(e, "mail")) + list("tel", "telNo", g(e, "tel")) + "</address>");
            }
        }
        int total = hits.size(), max = r.p("max_num").matches("\\d+") ? Integer.parseInt(r.p("max_num")) : total;
        sendXml(r, result("0", "") + x("total", total) + String.join("", hits.subList(0, Math.min(max, total))));
    }

    void addressDetail(Req r, Account a) throws IOException {
        Map<String, String> e;
        synchronized (this) {
            e = r.p("address_id").matches("\\d+") ? book(a.companyId).get(Integer.valueOf(r.p("address_id"))) : null;
            e = e == null ? null : new LinkedHashMap<>(e);
        }
        if (e == null) { sendXml(r, result("-1", "アドレスが見つかりません。")); return; }
        StringBuilder s = new StringBuilder(result("0", ""));
        for (String field : ADDRESS_FIELDS) {
            if (field.equals("tags")) {
                for (String id : g(e, "tags").split(",")) if (!id.isEmpty())
                    s.append("<tag>").append(x("tagId", id)).append(x("tagName", data.getProperty("tag." + a.companyId + "." + id, ""))).append("</tag>");
            } else if (field.equals("mail")) { // one <mail> per address
                for (String m : g(e, "mail").split(",")) s.append(list("mail", "mailAddress", m));
            } else if (field.equals("tel")) s.append(list("tel", "telNo", g(e, "tel")));
            else s.append(x(field, field.equals("shareAddressFlg") && g(e, field).isEmpty() ? "0" : g(e, field)));
        }
        sendXml(r, s.toString());
    }

    /** Adds an entry (or replaces the one whose address_id is sent and exists). */
    void saveAddress(Req r, Account a) throws IOException {
        if ((r.p("company_name") + r.p("address_uji") + r.p("address_na")).trim().isEmpty()) {
            sendXml(r, result("-1", "氏名または会社名を入力してください。"));
            return;
        }
        int id;
        synchronized (this) {
            TreeMap<Integer, Map<String, String>> b = book(a.companyId);
            String sent = r.p("address_id");
            id = sent.matches("\\d{1,9}") && b.containsKey(Integer.valueOf(sent)) ? Integer.parseInt(sent) : b.isEmpty() ? 1 : b.lastKey() + 1;
            Map<String, String> e = new LinkedHashMap<>();
            for (int i = 0; i < SAVE_FIELDS.length; i++) e.put(ADDRESS_FIELDS[i], r.p(SAVE_FIELDS[i]));
            b.put(id, e);
            storeBook(a.companyId);
        }
        sendXml(r, result("0", "") + x("addressId", id));
    }

    // ---------------------------------------------------------------- attachments (mail, messenger, noticeboard, task)

    /** The folder under attached/<companyId>/ that holds one item's numbered attachments (<n>/<name>), from the ids sent. */
    String attachedKey(Req r, String kind, boolean upload) {
        switch (kind) {
            case "mail": return "mail/" + seg(r.p("mail_div")) + "/" + seg(r.p("account_id")) + "/" + seg(r.p("mail_id"));
            case "messenger": return upload ? "messenger" : "messenger/" + seg(r.p("message_id"));
            case "noticeboard": return "noticeboard/" + seg(r.p("noticeboard_id"));
            default: return "task/" + seg(r.p("task_id"));
        }
    }

    void attachedUpload(Req r, Account a, String kind) throws IOException {
        Part part = r.files.get("attached_file");
        String name = safeName(part == null ? "" : !r.p("attached_file").isEmpty() ? r.p("attached_file") : part.filename());
        String key = attachedKey(r, kind, true);
        if (name == null || key.contains("//") || key.endsWith("/") || kind.equals("messenger") && (r.p("user_id") + r.p("group_id")).isEmpty()) {
            send(r.ex, 400, XML, doc(result("-1", "添付ファイルまたは送信先の指定がありません。")).getBytes(UTF_8));
            return;
        }
        String extra = "";
        synchronized (this) {
            File item = new File(dir, "attached/" + a.companyId + "/" + key);
            if (kind.equals("messenger")) { // a new message to user_id / group_id carries the file
                String messageId = String.valueOf(nextId(item, 3001));
                item = new File(item, messageId);
                write(new File(item, "to.txt"), ("from=" + a.userId + "\nuser_id=" + r.p("user_id") + "\ngroup_id=" + r.p("group_id") + "\n").getBytes(UTF_8));
                extra = x("messageId", messageId);
            }
            int n = nextId(item, 1);
            write(new File(item, n + "/" + name), part.data());
            extra += x("attachedFileNumber", n) + x("attachedFileName", name) + x("size", part.data().length);
        }
        sendXml(r, result("0", "") + extra);
    }

    /** By attached_file_number, or by attached_file_name when no number is sent. */
    void attachedDownload(Req r, Account a, String kind) throws IOException {
        String key = attachedKey(r, kind, false), number = r.p("attached_file_number");
        File found = null;
        File[] nums = key.contains("//") || key.endsWith("/") ? null : new File(dir, "attached/" + a.companyId + "/" + key).listFiles(File::isDirectory);
        for (File n : nums == null ? new File[0] : nums) {
            File[] fs = n.listFiles(File::isFile);
            if (fs != null && fs.length > 0 && (number.isEmpty() ? fs[0].getName().equals(r.p("attached_file_name")) : n.getName().equals(number))) found = fs[0];
        }
        if (found == null) text(r.ex, 404, "attached file not found");
        else sendFile(r, found);
    }

    // ---------------------------------------------------------------- customer attachments and signed URLs

    /** Answers a signed URL on this server under which the app PUTs the file (and GETs it back). */
    void customerUpdate(Req r) throws Exception {
        Account a = identify(r);
        String cust = seg(r.p("custId")), name = safeName(r.p("attachedFile")), cope = seg(r.p("copeId"));
        if (a == null || cust.isEmpty() || name == null) {
            sendXml(r, result("-1", a == null ? "ログインしていません。" : "顧客または添付ファイルの指定がありません。"));
            return;
        }
        synchronized (this) {
            File custDir = new File(dir, "customer/" + a.companyId + "/" + cust);
            if (cope.isEmpty()) cope = String.valueOf(nextId(custDir, 1));
            new File(custDir, cope).mkdirs();
        }
        String folder = "/s3/customer/" + a.companyId + "/" + cust + "/" + cope + "/";
        long expires = System.currentTimeMillis() / 1000 + 24 * 3600;
        String url = r.scheme + "://" + r.host + folder + enc(name).replace("+", "%20") + "?Expires=" + expires
            + "&Signature=" + sign(folder + name + "|" + expires);
        sendXml(r, result("0", "") + x("copeId", cope) + x("signedurl", url));
    }

    void signedObject(Req r) throws Exception {
        String expires = r.q.getOrDefault("Expires", "");
        if (!expires.matches("\\d{1,12}") || Long.parseLong(expires) < System.currentTimeMillis() / 1000
            || !sign(r.path + "|" + expires).equals(r.q.getOrDefault("Signature", "")) || r.path.contains("..")) {
            text(r.ex, 403, "signature does not match or has expired");
            return;
        }
        File f = new File(dir, r.path.substring(4));
        if (r.method.equals("PUT")) {
            synchronized (this) { write(f, r.body); }
            send(r.ex, 200, null, new byte[0]);
        } else if (f.isFile()) sendFile(r, f);
        else text(r.ex, 404, "no such object");
    }

    String sign(String s) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(s.getBytes(UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // ---------------------------------------------------------------- file box

    File boxRoot(String ddns) { return new File(dir, "box/" + ddns + "/share"); }

    /** The box this request reached: by host name (<ddns>.service.example), else the first box (localhost). */
    String boxOf(Req r) {
        String host = r.host.replaceAll(":\\d+$", "");
        for (Account a : accounts) if (!a.ddns.isEmpty() && host.equals(a.ddns + BOX_DOMAIN)) return a.ddns;
        if (!host.equals("localhost") && !host.equals("127.0.0.1")) return null;
        for (Account a : accounts) if (!a.ddns.isEmpty()) return a.ddns;
        return null;
    }

    Account boxUser(String ddns, String user) {
        for (Account a : accounts) if (a.ddns.equals(ddns) && a.user.equals(user)) return a;
        return null;
    }

    /** A path inside the box's share folder; null if the box is unknown, the user sent is refused or the path leaves it. */
    File boxPath(Req r, String rel) {
        String ddns = boxOf(r);
        Account a = boxUser(ddns, r.p("loginId")); // the box's own login fields, as its MobileAutoLogin takes them
        if (ddns == null || !r.p("loginId").isEmpty() && (a == null || !r.p("password").isEmpty() && !a.password.equals(r.p("password")))) return null;
        Path root = boxRoot(ddns).toPath().normalize(), p = root.resolve(rel.replaceFirst("^/+", "")).normalize();
        return p.startsWith(root) ? p.toFile() : null;
    }

    String boxRel(File f, Req r) {
        return "/" + boxRoot(boxOf(r)).toPath().normalize().relativize(f.toPath().normalize()).toString().replace('\\', '/');
    }

    String entity(File f) {
        return "<entity>" + x("name", f.getName()) + x("type", f.isDirectory() ? 0 : 1) + x("size", f.isDirectory() ? 0 : f.length())
            + x("update_date", date(f.lastModified())) + "</entity>";
    }

    /** ShareFolderXml reads the text two events after <result>: the message inside it, empty = success. */
    static String boxResult(String message) { return "<result>" + x("message", message) + "</result>"; }

    void boxFolderInfo(Req r) throws IOException {
        File d = boxPath(r, r.p("target_path"));
        if (d == null || !d.isDirectory()) { sendXml(r, boxResult(d == null ? "フォルダを開けません。" : "フォルダが見つかりません。")); return; }
        File[] fs = Objects.requireNonNullElse(d.listFiles(), new File[0]);
        Arrays.sort(fs, (p, q) -> p.isDirectory() != q.isDirectory() ? (p.isDirectory() ? -1 : 1) : p.getName().compareToIgnoreCase(q.getName()));
        String rel = boxRel(d, r);
        StringBuilder s = new StringBuilder(boxResult("")).append(x("current_directory", rel.equals("/") ? "" : d.getName()))
            .append(x("absolute_path", rel)).append(x("readable", d.canRead() ? 1 : 0)).append(x("writable", d.canWrite() ? 1 : 0)).append("<entities>");
        for (File f : fs) s.append(entity(f));
        sendXml(r, s.append("</entities>").toString());
    }

    /** Stores upload_file in the folder target_path (a file of the same name is replaced). */
    void boxUpload(Req r) throws IOException {
        File d = boxPath(r, r.p("target_path"));
        Part part = r.files.get("upload_file");
        String name = safeName(part == null ? "" : !r.p("upload_file").isEmpty() ? r.p("upload_file") : part.filename());
        if (d == null || !d.isDirectory() || name == null) {
            send(r.ex, 400, XML, doc(boxResult(name == null ? "ファイルがありません。" : "アップロード先のフォルダが見つかりません。")).getBytes(UTF_8));
            return;
        }
        File f = new File(d, name);
        synchronized (this) { write(f, part.data()); }
        sendXml(r, boxResult("") + x("absolute_path", boxRel(d, r)) + "<entities>" + entity(f) + "</entities>");
    }

    void boxGetFile(Req r) throws IOException {
        File f = boxPath(r, r.p("target_path"));
        if (f == null || !f.isFile()) text(r.ex, 404, "file not found");
        else sendFile(r, f);
    }

    // ---------------------------------------------------------------- pages for the web views

    /** The portal's start: credentials in the query (password in clear, as WebMainVC sends it). */
    void webAutoLogin(Req r) throws IOException {
        Account a = find(r.p("companyLoginId"), r.p("loginId"));
        if (a == null || !a.password.equals(r.p("password"))) redirect(r, "/gwneo/login/MobileLogin.page?error=auth", null);
        else redirect(r, "/gwneo/webmobile/MobileTop.page", newSession(a));
    }

    void portalPage(Req r) throws IOException {
        Account a = sessions.get(r.cookie("GWSESSION"));
        if (a == null) { redirect(r, "/gwneo/login/MobileLogin.page?error=session", null); return; }
        StringBuilder cmds = new StringBuilder();
        for (String c : new String[] {"myFolder", "gallery", "systemSetting", "address|export", "address|import", "common|logout"})
            cmds.append("<li><a href=\"#\" onclick=\"alert('").append(c).append("');return false;\">").append(c).append("</a></li>");
        sendHtml(r, 200, "ポータル", "<h1>" + esc(a.name) + " さん</h1><p>" + esc(r.path.substring(r.path.lastIndexOf('/') + 1))
            + "</p><ul>" + cmds + "</ul><pre id=\"log\"></pre>",
            "function log(s){document.getElementById('log').textContent+=s+'\\n';}"
            + "function on_appli_resume(){log('resume');}function on_appli_pause(){log('pause');}"
            + "function android_back_action(){history.back();}function receive_message(t,m,b,u){log('push '+t+' '+decodeURIComponent(m));}"
            + "function get_location_function(e){log('location '+e);}function set_map_position(la,lo){log('map '+la+','+lo);}"
            + "function set_map_position_ajax(la,lo){set_map_position(la,lo);}");
    }

    /** Mail input page for MailMyFolderFileVC: opens a draft (new, or ?draft=<mail_id>) and asks the app to attach to it. */
    void mailInputPage(Req r) throws IOException {
        boolean query = r.q.containsKey("loginId");
        Account a = query ? find(r.p("companyLoginId"), r.p("loginId")) : sessions.get(r.cookie("GWSESSION"));
        if (a == null || query && !a.password.equals(r.p("password"))) { redirect(r, "/gwneo/login/MobileLogin.page?error=auth", null); return; }
        String draft = seg(r.p("draft"));
        File drafts = new File(dir, "attached/" + a.companyId + "/mail/pmail/" + seg(a.userId));
        synchronized (this) {
            if (draft.isEmpty()) new File(drafts, draft = String.valueOf(nextId(drafts, 2001))).mkdirs();
        }
        StringBuilder files = new StringBuilder();
        for (File n : Objects.requireNonNullElse(new File(drafts, draft).listFiles(File::isDirectory), new File[0]))
            for (String f : n.list()) files.append("<li>").append(esc(f)).append("</li>");
        if (query) r.ex.getResponseHeaders().add("Set-Cookie", "GWSESSION=" + newSession(a) + "; Path=/");
        sendHtml(r, 200, "メール作成", "<h1>メール作成</h1><p>下書き " + draft + "</p><ul>" + files + "</ul>"
            + "<a href=\"#\" onclick=\"alert('pmail|inputInitClose');return false;\">閉じる</a>",
            "var draft='" + draft + "';function attached_refresh(){location.replace(location.pathname+'?draft='+draft);}"
            + (files.length() == 0 ? "window.onload=function(){alert('pmail|inputInitAttached||" + a.userId + "|'+draft);};" : ""));
    }

    /** The box's web login (SelectShareFolderVC): loginId and password of a user of this box, then nextAction. */
    void boxAutoLogin(Req r) throws IOException {
        Account a = boxUser(boxOf(r), r.p("loginId"));
        if (a == null || !a.password.equals(r.p("password"))) { sendHtml(r, 403, "エラー", "<p>ファイルボックスにログインできません。</p>", ""); return; }
        String next = r.p("nextAction").replaceAll("[^A-Za-z0-9/_]", "");
        redirect(r, "/radix/" + (next.isEmpty() ? "sharefolder/SelectUploadFolder" : next) + ".page", newSession(a));
    }

    /** Folder chooser: browse with ?path=, then the page command myFolder|upload|<folder> (or myFolder|cancel). */
    void selectFolderPage(Req r) throws IOException {
        Account a = sessions.get(r.cookie("GWSESSION"));
        File d = a == null || !a.ddns.equals(boxOf(r)) ? null : boxPath(r, r.p("path"));
        if (d == null || !d.isDirectory()) { sendHtml(r, 403, "エラー", "<p>フォルダを表示できません。</p>", ""); return; }
        String rel = boxRel(d, r);
        StringBuilder s = new StringBuilder("<h1>アップロード先: " + esc(rel) + "</h1><ul>");
        if (!rel.equals("/")) s.append("<li><a href=\"?path=").append(enc(boxRel(d.getParentFile(), r))).append("\">..</a></li>");
        File[] fs = Objects.requireNonNullElse(d.listFiles(File::isDirectory), new File[0]);
        Arrays.sort(fs);
        for (File f : fs) s.append("<li><a href=\"?path=").append(enc(rel + (rel.endsWith("/") ? "" : "/") + f.getName())).append("\">")
            .append(esc(f.getName())).append("</a></li>");
        s.append("</ul><button onclick=\"alert('myFolder|upload|").append(esc(rel.replace("'", "\\'"))).append("')\">ここにアップロード</button>")
            .append("<button onclick=\"alert('myFolder|cancel')\">キャンセル</button>");
        sendHtml(r, 200, "フォルダ選択", s.toString(), "");
    }

    /** Remote desktop attest: login_data is encrypted with the app's own key and not read; only the user is checked. */
    void remoteAttest(Req r) throws IOException {
        Account a = boxUser(boxOf(r), r.p("user_name"));
        if (a == null || r.p("login_data").isEmpty()) sendHtml(r, 403, "エラー", "<p>リモート接続を認証できません。</p>", "");
        else sendHtml(r, 200, "リモート接続", "<p>" + esc(a.name) + " さんのリモート接続を受け付けました。</p>", "");
    }

    // ---------------------------------------------------------------- helpers

    Account find(String company, String user) {
        for (Account a : accounts) if (a.company.equals(company) && a.user.equals(user)) return a;
        return null;
    }

    Account identify(Req r) {
        if (r.p("login_company").isEmpty() && r.p("login_user").isEmpty()) return sessions.get(r.cookie("GWSESSION"));
        Account a = find(r.p("login_company"), r.p("login_user"));
        return a != null && (r.p("login_password").isEmpty() || a.password.equals(r.p("login_password"))) ? a : null;
    }

    String newSession(Account a) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, a);
        return id;
    }

    synchronized void saveState(Account a, String... kv) throws IOException {
        File f = new File(dir, "state/" + a.companyId + "-" + a.userId + ".properties");
        Properties p = f.exists() ? load(f) : new Properties();
        for (int i = 0; i < kv.length; i += 2) p.setProperty(kv[i], kv[i + 1]);
        store(p, f, a.company + "/" + a.user);
    }

    static Properties load(File f) throws IOException {
        Properties p = new Properties();
        try (Reader rd = Files.newBufferedReader(f.toPath(), UTF_8)) { p.load(rd); }
        return p;
    }

    static void store(Properties p, File f, String comment) throws IOException {
        f.getParentFile().mkdirs();
        try (Writer w = Files.newBufferedWriter(f.toPath(), UTF_8)) { p.store(w, comment); }
    }

    static void write(File f, byte[] b) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b);
    }

    static int nextId(File d, int min) {
        int id = min;
        for (String n : Objects.requireNonNullElse(d.list(), new String[0])) if (n.matches("\\d{1,9}")) id = Math.max(id, Integer.parseInt(n) + 1);
        return id;
    }

    static int compareVersion(String a, String b) {
        String[] p = a.split("\\."), q = b.split("\\.");
        for (int i = 0; i < Math.max(p.length, q.length); i++) {
            int c = Integer.compare(i < p.length && p[i].matches("\\d{1,9}") ? Integer.parseInt(p[i]) : 0,
                i < q.length && q[i].matches("\\d{1,9}") ? Integer.parseInt(q[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    static String g(Map<String, String> e, String k) { return e.getOrDefault(k, ""); }
    static boolean has(String text, String word) { return word.isEmpty() || text.toLowerCase().contains(word.toLowerCase()); }
    /** An id used as one folder level: letters, digits, '-' and '_' only. */
    static String seg(String s) { return s.replaceAll("[^A-Za-z0-9_-]", ""); }

    /** A file name without folders, or null if none is left. */
    static String safeName(String s) {
        String n = s.substring(Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\')) + 1).trim();
        return n.isEmpty() || n.equals(".") || n.equals("..") ? null : n;
    }

    static String date(long t) { return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(t)); }

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String enc(String s) { return URLEncoder.encode(s, UTF_8); }
    static String x(String tag, Object v) { return "<" + tag + ">" + esc(v) + "</" + tag + ">"; }
    static String result(String result, String message) { return x("result", result) + x("message", message); }

    /** A comma list as <outer><inner>v</inner>...</outer>; nothing when empty (the app's parsers loop to an inner end tag). */
    static String list(String outer, String inner, String csv) {
        StringBuilder s = new StringBuilder();
        for (String v : csv.split(",")) if (!v.trim().isEmpty()) s.append(x(inner, v.trim()));
        return s.length() == 0 ? "" : "<" + outer + ">" + s + "</" + outer + ">";
    }

    /** No whitespace between elements: the app's parsers step event by event. */
    static String doc(String inner) { return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + inner + "</response>"; }
    static void sendXml(Req r, String inner) throws IOException { send(r.ex, 200, XML, doc(inner).getBytes(UTF_8)); }
    static void text(HttpExchange ex, int code, String s) throws IOException { send(ex, code, "text/plain; charset=UTF-8", s.getBytes(UTF_8)); }

    static void sendHtml(Req r, int code, String title, String body, String script) throws IOException {
        send(r.ex, code, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>" + body
            + (script.isEmpty() ? "" : "<script>" + script + "</script>") + "</body></html>").getBytes(UTF_8));
    }

    static void redirect(Req r, String location, String session) throws IOException {
        if (session != null) r.ex.getResponseHeaders().add("Set-Cookie", "GWSESSION=" + session + "; Path=/");
        r.ex.getResponseHeaders().add("Location", location);
        send(r.ex, 302, null, new byte[0]);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    /** Streams a file with its length (the app's download progress divides by it). */
    static void sendFile(Req r, File f) throws IOException {
        String type = URLConnection.guessContentTypeFromName(f.getName());
        r.ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        r.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''" + enc(f.getName()).replace("+", "%20"));
        r.ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
        if (f.length() > 0) try (OutputStream o = r.ex.getResponseBody()) { Files.copy(f.toPath(), o); }
    }

    /** One login of the data file: account.<n>.<field>. */
    static final class Account {
        final String company, user, password, userId, companyId, customerNo, ddns, boxVersion, boxPort, name;

        Account(Properties p, String k) {
            String[] f = {"company", "user", "password", "userId", "companyId", "customerNo", "ddns", "boxVersion", "boxPort", "name"};
            String[] v = new String[f.length];
            for (int i = 0; i < f.length; i++) v[i] = p.getProperty(k + f[i], "");
            company = v[0]; user = v[1]; password = v[2]; userId = v[3]; companyId = v[4];
            customerNo = v[5]; ddns = v[6]; boxVersion = v[7]; boxPort = v[8]; name = v[9].isEmpty() ? user : v[9];
        }
    }

    /** A file part of a multipart body. */
    record Part(String filename, byte[] data) {}

    /** A parsed request: query, form fields (urlencoded or multipart), file parts, raw body. */
    static final class Req {
        final HttpExchange ex;
        final String method, path, host, scheme;
        final Map<String, String> q = new HashMap<>(), f = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            scheme = ex instanceof HttpsExchange ? "https" : "http";
            host = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + ex.getLocalAddress().getPort());
            decode(ex.getRequestURI().getRawQuery(), q);
            body = ex.getRequestBody().readAllBytes();
            String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
            if (type.startsWith("application/x-www-form-urlencoded")) decode(new String(body, UTF_8), f);
            else if (type.startsWith("multipart/form-data")) multipart(type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }

        /** A form field, else a query parameter, else "". */
        String p(String k) { return f.getOrDefault(k, q.getOrDefault(k, "")); }

        String cookie(String name) {
            for (String kv : Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Cookie"), "").split(";\\s*"))
                if (kv.startsWith(name + "=")) return kv.substring(name.length() + 1);
            return "";
        }

        static void decode(String s, Map<String, String> into) {
            for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
                try {
                    into.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
                } catch (IllegalArgumentException e) {
                    into.put(k, v); // a raw '%' the client did not encode
                }
            }
        }

        void multipart(String boundary) {
            byte[] delim = ("\r\n--" + boundary).getBytes(ISO_8859_1), headSep = "\r\n\r\n".getBytes(ISO_8859_1);
            int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
            while (pos >= 0) {
                int start = pos + delim.length - 2; // after "--boundary"
                if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') return;
                int headEnd = indexOf(body, headSep, start), end = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
                if (end < 0) return;
                String headers = new String(body, start + 2, headEnd - start - 2, UTF_8);
                String name = headers.replaceFirst("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
                byte[] value = Arrays.copyOfRange(body, headEnd + 4, end);
                if (headers.contains("filename=\"")) files.put(name, new Part(headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"), value));
                else f.put(name, new String(value, UTF_8));
                pos = end + 2;
            }
        }

        static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
