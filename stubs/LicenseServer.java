// Stand-in for the licence server, on this machine: a small HTTP server that answers the calls the
// GLUE replacement (electric.registry.Registry) sends. verifyServices answers from the product
// catalog stubs/catalog.properties; placeOrder refuses every order and never issues a licence.
// Each call is printed. Start: LicenseServer [port], 8006 when no port is given.

import com.illuminex.commerce.ILicenseRegistrar;
import com.illuminex.commerce.License;
import com.illuminex.commerce.message.ClientVerificationRequest;
import com.illuminex.commerce.message.ClientVerificationResponse;
import com.illuminex.commerce.message.LicenseOrder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Properties;

public class LicenseServer implements ILicenseRegistrar {

    private final Properties catalog = new Properties();

    private final HttpServer server;

    /** The last order received, as it came. */
    public Hashtable lastOrder;

    /** Starts serving on the loopback address; port 0 takes a free one. */
    public LicenseServer(int port) throws IOException {
        try(Reader in = Files.newBufferedReader(Path.of("stubs/catalog.properties"))) {
            catalog.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try(ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
            String method = (String)in.readObject();
            Object[] arguments = (Object[])in.readObject();
            System.out.println("LicenseServer: " + exchange.getRequestURI() + " " + method + " " + arguments[0]);
            Object result = ILicenseRegistrar.class.getMethod(method, Hashtable.class).invoke(this, arguments);
            exchange.sendResponseHeaders(200, 0);
            try(ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody())) {
                out.writeObject(result);
            }
        } catch(ReflectiveOperationException e) {
            System.out.println("LicenseServer: bad call: " + e);
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    /** The catalog's entries for the product key; a failure with a message for an unknown key. */
    public Hashtable verifyServices(Hashtable request) {
        String prefix = request.get(ClientVerificationRequest.PRODUCT_KEY) + ".";
        Hashtable answer = new Hashtable();
        for(String name : catalog.stringPropertyNames()) {
            if(name.startsWith(prefix)) {
                answer.put(name.substring(prefix.length()), catalog.getProperty(name));
            }
        }
        answer.put(ClientVerificationResponse.TRANSACTION_SUCCEEDED, Boolean.valueOf(!answer.isEmpty()));
        if(answer.size() == 1) {
            answer.put(ClientVerificationResponse.MESSAGE, "No product is sold under the key '"
                    + request.get(ClientVerificationRequest.PRODUCT_KEY) + "'.");
        }
        return answer;
    }

    /** Refuses the order, with the reason. */
    public Hashtable placeOrder(Hashtable order) {
        lastOrder = order;
        Hashtable answer = new Hashtable();
        answer.put(License.TRANSACTION_SUCCESSFUL, Boolean.FALSE);
        answer.put(License.REASON, "the order for '" + order.get(LicenseOrder.PRODUCT_KEY)
                + "' was refused: this stand-in for the licence server sells nothing.");
        return answer;
    }

    public static void main(String[] args) throws IOException {
        LicenseServer server = new LicenseServer(args.length > 0 ? Integer.parseInt(args[0]) : 8006);
        System.out.println("LicenseServer: listening on localhost:" + server.port());
    }
}
