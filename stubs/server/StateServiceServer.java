// Stand-in for the state's supply chain SOAP web service: a plain JDK HTTP server on 127.0.0.1
// that answers each operation the app's RationCardService calls (the answers: StateService).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SOAP 1.1 over HTTP at {@code http://127.0.0.1:<port>/scm}. The port comes from the system
 * property {@code scm.server.port} (default 8642), the data file from {@code scm.server.data}
 * (default stubs/server/scm-data.txt, relative to the working directory: the project's).
 * Requests are read with plain string matching: the operation is the name of the body's
 * element, its parameters the child elements' texts.
 */
public final class StateServiceServer {

    private static final String NAMESPACE = "http://webservice.scm/";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The body's first element: group 1 its name as written, 2 its local name, 3 "/" if empty. */
    private static final Pattern OPERATION = Pattern.compile(
            "<(?:[\\w.-]+:)?Body\\b[^>]*>\\s*<((?:[\\w.-]+:)?([\\w.-]+))\\b[^>]*?(/?)>");
    /** One parameter element: group 1 its local name, 2 its text (null when written empty). */
    private static final Pattern PARAMETER = Pattern.compile(
            "<(?:[\\w.-]+:)?([\\w.-]+)\\b[^>]*?(?:/>|>([^<]*)</[^>]*>)");

    private static StateServiceServer running;

    private final int port;

    private StateServiceServer(int port) {
        this.port = port;
    }

    /** Starts the server, or returns the one already running in this JVM. */
    public static synchronized StateServiceServer start() throws IOException {
        if (running != null) {
            return running;
        }
        int port = Integer.getInteger("scm.server.port", 8642);
        StateService service = new StateService(
                Paths.get(System.getProperty("scm.server.data", "stubs/server/scm-data.txt")));
        HttpServer http;
        try {
            http = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (BindException e) {
            // The port is taken: by this server loaded through another class loader of this JVM
            // (another Robolectric sandbox), or by the README command's server. Use that one.
            running = new StateServiceServer(port);
            return running;
        }
        http.createContext("/scm", exchange -> handle(service, exchange));
        // Threads inherit the daemon flag of the thread that makes them: started from a daemon
        // thread, the server's threads never keep a JVM alive.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        running = new StateServiceServer(http.getAddress().getPort());
        return running;
    }

    /** The endpoint URL, the value for RationCardService's {@code scm.service.url}. */
    public String getUrl() {
        return "http://127.0.0.1:" + port + "/scm";
    }

    /** Starts the server and serves until the process is stopped. */
    public static void main(String[] args) throws Exception {
        StateServiceServer server = start();
        System.out.println("State service stand-in serving " + server.getUrl());
        Thread.currentThread().join();
    }

    private static void handle(StateService service, HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String body;
        try {
            Matcher operation = OPERATION.matcher(request);
            if (!operation.find()) {
                status = 500;
                body = fault("Client", "No SOAP operation in the request");
            } else {
                String name = operation.group(2);
                String answer;
                synchronized (service) {
                    answer = service.answer(name, parameters(request, operation));
                }
                if (answer == null) {
                    status = 500;
                    body = fault("Client", "Unknown operation " + name);
                } else {
                    body = "<ns:" + name + "Response xmlns:ns=\"" + NAMESPACE + "\">" + answer
                            + "</ns:" + name + "Response>";
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            body = fault("Server", e.toString());
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                + ENV + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The operation element's children, name to text ("" for an empty element). */
    private static Map<String, String> parameters(String request, Matcher operation) {
        Map<String, String> parameters = new HashMap<>();
        if (operation.group(3).equals("/")) {
            return parameters;
        }
        int end = request.indexOf("</" + operation.group(1), operation.end());
        // Parameter text must be plain characters: a CDATA section or nested element is not read
        // as an XML parser would read it, so such a parameter gets no value or a wrong one.
        Matcher parameter = PARAMETER.matcher(request.substring(operation.end(), end));
        while (parameter.find()) {
            String text = parameter.group(2);
            parameters.put(parameter.group(1), text == null ? "" : unescape(text));
        }
        return parameters;
    }

    private static String fault(String code, String message) {
        return "<soap:Fault><faultcode>soap:" + code + "</faultcode><faultstring>"
                + message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</faultstring></soap:Fault>";
    }

    /**
     * Only the five predefined entities are decoded here; numeric references such as &#38; stay as
     * written, whereas the XML parser of a SOAP service decodes them.
     */
    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
