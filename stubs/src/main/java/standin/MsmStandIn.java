/*
 * Stand-in for the MSM chassis manager, which is not on these machines: a plain HTTPS REST
 * service on 127.0.0.1 that serves the resources of a data file (stubs/msm-chassis.json maps each
 * resource path to its JSON body) so the plug-in has a chassis to manage.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * GET answers the stored body; PUT merges the request's JSON fields into it and answers it; POST
 * to a collection adds the posted object, with a new Id, to its value array and answers 201. A
 * posted RESET_METRICS job also resets minimumPower and peakPower of its target device's power
 * metric to the current power. Requests need the configured Basic credentials.
 */
public class MsmStandIn {

    private static final File KEYSTORE = new File("target/msm-standin.p12");
    private static final char[] KEYSTORE_PASSWORD = "msm-standin".toCharArray();

    private final ObjectMapper mapper = new ObjectMapper();
    private final ObjectNode resources;
    private final String authorization;
    private final HttpsServer server;

    /**
     * Starts the service on 127.0.0.1 at the given port, 0 for a free one.
     */
    public MsmStandIn(int port, File dataFile, String user, String password) throws Exception {
        resources = (ObjectNode) mapper.readTree(dataFile);
        authorization = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The current body of a resource, null for an unknown path.
     */
    public synchronized JsonNode get(String path) {
        return resources.get(path);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A self-signed key for localhost and 127.0.0.1, made with the JDK's keytool at first start.
     */
    private static SSLContext sslContext() throws Exception {
        if (!KEYSTORE.exists()) {
            KEYSTORE.getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "msm", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", KEYSTORE.getPath(), "-storepass", new String(KEYSTORE_PASSWORD))
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"MSM\"");
                error(exchange, 401, "Unauthorized", "Valid credentials are required.");
                return;
            }
            JsonNode stored = resources.get(path);
            if (stored == null) {
                error(exchange, 404, "NotFound", "No resource at " + path + ".");
                return;
            }
            if (method.equals("GET")) {
                reply(exchange, 200, stored);
                return;
            }
            JsonNode request;
            try {
                request = mapper.readTree(exchange.getRequestBody());
            } catch (IOException e) {
                request = null;
            }
            if (request == null || !request.isObject()) {
                error(exchange, 400, "BadRequest", "The body is no JSON object.");
            } else if (method.equals("PUT")) {
                ((ObjectNode) stored).setAll((ObjectNode) request);
                reply(exchange, 200, stored);
            } else if (method.equals("POST") && stored.get("value") instanceof ArrayNode) {
                post((ArrayNode) stored.get("value"), (ObjectNode) request);
                reply(exchange, 201, request);
            } else {
                error(exchange, 405, "MethodNotAllowed", method + " is not allowed on " + path + ".");
            }
        } finally {
            exchange.close();
        }
    }

    private void post(ArrayNode collection, ObjectNode item) {
        int id = 0;
        for (JsonNode member : collection) {
            id = Math.max(id, member.path("Id").asInt());
        }
        item.put("Id", id + 1);
        collection.add(item);
        for (JsonNode param : item.path("Params")) {
            if (param.path("Key").asText().equals("operationName") && param.path("Value").asText().equals("RESET_METRICS")) {
                for (JsonNode target : item.path("Targets")) {
                    resetPowerMetric(target.path("Id").asInt());
                }
            }
        }
    }

    private void resetPowerMetric(int deviceId) {
        for (JsonNode device : resources.path("/api/DeviceService/Devices").path("value")) {
            JsonNode metric = resources.get(device.path("Power").path("@odata.id").asText());
            if (device.path("Id").asInt() == deviceId && metric instanceof ObjectNode) {
                ((ObjectNode) metric).set("minimumPower", metric.get("power"));
                ((ObjectNode) metric).set("peakPower", metric.get("power"));
            }
        }
    }

    private void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        ObjectNode body = mapper.createObjectNode();
        body.putObject("error").put("code", code).put("message", message);
        reply(exchange, status, body);
    }

    private void reply(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Arguments: port, data file, user, password.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: MsmStandIn PORT DATA_FILE USER PASSWORD");
            System.exit(2);
        }
        MsmStandIn standIn = new MsmStandIn(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
        System.out.println("MSM stand-in listening on https://127.0.0.1:" + standIn.getPort());
    }
}
