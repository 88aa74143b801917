// Stand-in for the Torvizo web server (server.example, service.example, versions.example and
// api.example, paths under /torvizo/): one server for all four names, on 127.0.0.1 port 80 and,
// with TLS (stubs/server.jks), port 443. stubs/hosts points the names here. It keeps its members,
// questions, messaging tokens, notices and the latest version, and answers from them.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServer {
    public static class Member {
        public String pw, name, outdate = "";
    }

    public static class Question {
        public String email, title, text;
    }

    private static WebServer running;

    public final Map<String, Member> members = new ConcurrentHashMap<String, Member>();
    public final List<Question> questions = new CopyOnWriteArrayList<Question>();
    /** Messaging token by member id (email). */
    public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    public final List<String> notices = new CopyOnWriteArrayList<String>();
    public volatile String version = "1.0", version2 = "1.0";
    /** A maintenance notice: server_check 1 and its text. */
    public volatile int serverCheck;
    public volatile String serverText = "";
    /** Paths asked for over plain HTTP, without TLS. */
    public final List<String> cleartext = new CopyOnWriteArrayList<String>();
    /** true: every request is answered 503, as by a server that is down. */
    public volatile boolean down;

    /** Starts the server once per JVM (ports 80 and 443 need root) and hands it back emptied. */
    public static synchronized WebServer start() throws Exception {
        if (running == null) {
            running = new WebServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/torvizo/", running::handle);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/torvizo/", running::handle);
            https.start();
        }
        running.clear();
        return running;
    }

    static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public void clear() {
        members.clear();
        questions.clear();
        tokens.clear();
        notices.clear();
        version = version2 = "1.0";
        serverCheck = 0;
        serverText = "";
        cleartext.clear();
        down = false;
    }

    public Member join(String email, String pw, String name) {
        Member member = new Member();
        member.pw = pw;
        member.name = name;
        members.put(email, member);
        return member;
    }

    static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String item(String... tagsAndValues) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><data><item>");
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            xml.append('<').append(tagsAndValues[i]).append('>').append(escape(tagsAndValues[i + 1]))
                    .append("</").append(tagsAndValues[i]).append('>');
        }
        return xml.append("</item></data>").toString();
    }

    static String page(String title, List<String> rows) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h1>").append(title).append("</h1><ul>");
        for (String row : rows) {
            html.append("<li>").append(row).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!(exchange instanceof HttpsExchange)) {
            cleartext.add(path);
        }
        if (down) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        Map<String, String> in = params(exchange.getRequestURI().getRawQuery());
        in.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String out;
        String type = "text/plain";
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "torvizo_applogin.php": {
                // during maintenance nobody is logged in: the app shows the notice instead
                Member member = members.get(in.getOrDefault("email", ""));
                boolean match = member != null && member.pw != null && member.pw.equals(in.get("pw"));
                List<String> fields = new ArrayList<String>();
                if (match && member.outdate.isEmpty() && serverCheck == 0) {
                    fields.add("email");
                    fields.add(in.get("email"));
                }
                fields.addAll(List.of("outdate", match ? member.outdate : "", "server_check", "" + serverCheck,
                        "server_text", serverText));
                out = item(fields.toArray(new String[0]));
                type = "text/xml";
                break;
            }
            case "member_join.php": {
                String email = in.containsKey("f_email") ? in.get("f_email") : in.getOrDefault("email", "");
                String secret = in.containsKey("f_email") ? in.get("f_name") : in.get("pw");
                if (email.isEmpty() || secret == null || secret.isEmpty() || members.containsKey(email)) {
                    out = "fail";
                } else {
                    boolean facebook = in.containsKey("f_email");
                    join(email, facebook ? null : secret, facebook ? secret : null);
                    out = "success";
                }
                break;
            }
            case "torvizo_appjoin_check.php":
                out = item("kind", in.getOrDefault("kind", "1"),
                        "size", members.containsKey(in.getOrDefault("email", "")) ? "1" : "0");
                type = "text/xml";
                break;
            case "torvizo_qna_write.php": {
                Question question = new Question();
                question.email = in.getOrDefault("email", "");
                question.title = in.getOrDefault("title", "");
                question.text = in.getOrDefault("text", "");
                if (question.email.isEmpty() || question.title.isEmpty() || question.text.isEmpty()) {
                    out = "fail";
                } else {
                    questions.add(question);
                    out = "success";
                }
                break;
            }
            case "torvizo_qna.php": {
                List<String> rows = new ArrayList<String>();
                for (Question question : questions) {
                    if (question.email.equals(in.get("email"))) {
                        rows.add("<b>" + escape(question.title) + "</b><p>" + escape(question.text) + "</p>");
                    }
                }
                out = page("문의사항", rows);
                type = "text/html";
                break;
            }
            case "torvizo_notice.php": {
                List<String> rows = new ArrayList<String>();
                for (String notice : notices) {
                    rows.add(escape(notice));
                }
                out = page("공지사항", rows);
                type = "text/html";
                break;
            }
            case "torvizo_version_check.php":
                out = item("version", version, "version2", version2);
                type = "text/xml";
                break;
            case "register.php":
                if (in.containsKey("Token") && in.containsKey("id")) {
                    tokens.put(in.get("id"), in.get("Token"));
                    out = "success";
                } else {
                    out = "fail";
                }
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
