/*
 * Stand-in for the app's .NET SOAP web service (bgymdataservice.asmx, namespace
 * http://bionicGym.com/), which can't be had here. JDK only. It keeps the users registered while
 * it runs in memory, serves the catalogue (treatments, FAQs, tutorials, promo codes) read from
 * catalogue.txt beside it, and computes every reply from the request and that state.
 *
 * Start: java stubs/server/soapstandin/SoapServiceStandIn.java PORT [CATALOGUE]
 * It listens on 127.0.0.1:PORT and answers POSTs at /bgymdataservice.asmx.
 */
package soapstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapServiceStandIn {
    public static final String PATH = "/bgymdataservice.asmx";
    private static final String NAMESPACE = "http://bionicGym.com/";

    /** What the service did that a mail server or a help desk would act on. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, List<Map<String, String>>> catalogue = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> treatmentStatus = new LinkedHashMap<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/soapstandin/catalogue.txt");
        int port = new SoapServiceStandIn(data).start(Integer.parseInt(args[0]));
        System.out.println("SOAP stand-in listening on http://127.0.0.1:" + port + PATH);
    }

    public SoapServiceStandIn(Path catalogueFile) throws IOException {
        for (String line : Files.readAllLines(catalogueFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|");
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                row.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
            catalogue.computeIfAbsent(parts[0], kind -> new ArrayList<>()).add(row);
        }
    }

    /** Listens on 127.0.0.1 at the port (0 takes a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        // Any method but POST gets 405 and an empty body here, unlike an ASMX service, which by
        // default answers a GET on its .asmx path with an HTML help page.
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            reply = "";
        } else {
            try {
                Element body = child(DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                        .parse(exchange.getRequestBody()).getDocumentElement(), "Body");
                // The operation is taken from the first element inside the Body and the SOAPAction
                // header is never read here, whereas an ASMX service by default picks the
                // operation from that header.
                Element method = children(body).get(0);
                Map<String, String> params = new LinkedHashMap<>();
                for (Element param : children(method)) {
                    params.put(param.getLocalName(), param.getTextContent());
                }
                reply = envelope("<" + method.getLocalName() + "Response xmlns=\"" + NAMESPACE + "\"><"
                        + method.getLocalName() + "Result>" + answer(method.getLocalName(), params)
                        + "</" + method.getLocalName() + "Result></" + method.getLocalName() + "Response>");
            } catch (Exception e) {
                status = 500;
                reply = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                        + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>");
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The content of the operation's result element. */
    private synchronized String answer(String operation, Map<String, String> p) {
        Map<String, String> user = users.get(p.getOrDefault("_usrID", ""));
        switch (operation) {
            case "registerUser":
                for (Map<String, String> known : users.values()) {
                    if (known.get("usrEmail").equalsIgnoreCase(p.get("_usrEmail"))
                            || known.get("usrUsername").equalsIgnoreCase(p.get("_usrUsername"))) {
                        return "-1";
                    }
                }
                if (!p.get("_usrPromoCode").isEmpty() && !isPromoCode(p.get("_usrPromoCode"))) {
                    return "0";
                }
                String id = String.valueOf(users.size() + 1);
                Map<String, String> created = new LinkedHashMap<>();
                created.put("usrID", id);
                for (String field : new String[]{"usrName", "usrPhone", "usrEmail", "usrPromoCode", "usrUsername", "usrPassword", "usrType"}) {
                    created.put(field, p.get("_" + field));
                }
                created.put("createdOn", LocalDateTime.now().toString());
                created.put("lastLoggedIn", "");
                created.put("IsActive", "false");
                created.put("isPro", "false");
                created.put("upgraded", "false");
                created.put("upgradedOn", "");
                created.put("utID", p.get("_usrType"));
                created.put("fwID", "0");
                created.put("upgradeAvailable", "false");
                users.put(id, created);
                Map<String, String> statuses = new LinkedHashMap<>();
                for (Map<String, String> treatment : rows("treatment")) {
                    statuses.put(treatment.get("trtID"), treatment.get("uwStatus"));
                }
                treatmentStatus.put(id, statuses);
                return id;
            case "checkUserLogin":
                for (Map<String, String> known : users.values()) {
                    if (known.get("usrUsername").equalsIgnoreCase(p.get("_username"))
                            && known.get("usrPassword").equals(p.get("_password"))) {
                        known.put("lastLoggedIn", LocalDateTime.now().toString());
                        return row("User", known);
                    }
                }
                return "";
            case "upgrade2Pro":
                if (!isPromoCode(p.get("_promoCode"))) {
                    return "0";
                }
                if (user == null) {
                    return "-1";
                }
                user.put("isPro", "true");
                user.put("upgraded", "true");
                user.put("upgradedOn", LocalDateTime.now().toString());
                return "1";
            case "toggleOptIn":
                if (user == null) {
                    return "0";
                }
                user.put("IsActive", String.valueOf(Boolean.parseBoolean(p.get("_Flag"))));
                return "1";
            case "changePassword":
                if (user == null) {
                    return "-1";
                }
                if (!user.get("usrPassword").equals(p.get("_oldPassword"))) {
                    return "0";
                }
                user.put("usrPassword", p.get("_password"));
                return "1";
            case "forgotPassword":
                for (Map<String, String> known : users.values()) {
                    if (known.get("usrEmail").equalsIgnoreCase(p.get("_usrEmail"))) {
                        log.add("password reset sent to " + known.get("usrEmail"));
                        return "1";
                    }
                }
                return "0";
            case "needHelp":
                if (p.get("_issueDesc").trim().isEmpty()) {
                    return "0";
                }
                log.add("help asked by " + p.get("_usrEmail") + ": " + p.get("_issueDesc"));
                return "1";
            case "selectFAQs":
                return rows("FAQ", rows("faq"));
            case "listTutorials":
                return rows("Tutorial", rows("tutorial"));
            case "getTreatmentsByID":
                List<Map<String, String>> treatments = new ArrayList<>();
                if (user != null) {
                    int n = 0;
                    for (Map<String, String> treatment : rows("treatment")) {
                        Map<String, String> row = new LinkedHashMap<>(treatment);
                        row.put("uwStatus", treatmentStatus.get(user.get("usrID")).get(treatment.get("trtID")));
                        row.put("uwID", user.get("usrID") + "0" + (++n));
                        row.put("usrID", user.get("usrID"));
                        treatments.add(row);
                    }
                }
                return rows("Treatment", treatments);
            default:
                throw new IllegalArgumentException("Unknown operation " + operation);
        }
    }

    private boolean isPromoCode(String code) {
        for (Map<String, String> promo : rows("promo")) {
            if (promo.get("code").equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    private List<Map<String, String>> rows(String kind) {
        return catalogue.getOrDefault(kind, Collections.emptyList());
    }

    private static String rows(String element, List<Map<String, String>> rows) {
        StringBuilder xml = new StringBuilder();
        for (Map<String, String> row : rows) {
            xml.append(row(element, row));
        }
        return xml.toString();
    }

    private static String row(String element, Map<String, String> fields) {
        StringBuilder xml = new StringBuilder("<" + element + ">");
        fields.forEach((name, value) -> xml.append('<').append(name).append('>').append(escape(value))
                .append("</").append(name).append('>'));
        return xml.append("</").append(element).append('>').toString();
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                + "http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static Element child(Element parent, String localName) {
        for (Element element : children(parent)) {
            if (localName.equals(element.getLocalName())) {
                return element;
            }
        }
        throw new IllegalArgumentException("No " + localName + " element");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
