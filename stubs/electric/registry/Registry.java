// Replacement for the GLUE web-service library's Registry: bind gives a proxy of the interface
// whose every call goes as an HTTP POST to the URL's host, port and path (an https URL is sent as
// plain HTTP), so the JVM's http.proxyHost and http.proxyPort route it. The body is the method's
// name and arguments as serialized Java objects; the answer is the serialized result.
package electric.registry;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Registry {

    public static Object bind(String url, Class type) throws RegistryException {
        URL endpoint;
        try {
            URL given = new URL(url);
            endpoint = new URL("http", given.getHost(), given.getPort(), given.getFile());
        } catch(MalformedURLException e) {
            throw new RegistryException("Cannot bind to '" + url + "': " + e.getMessage());
        }
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            try {
                HttpURLConnection connection = (HttpURLConnection)endpoint.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try(ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream())) {
                    out.writeObject(method.getName());
                    out.writeObject(args);
                }
                try(ObjectInputStream in = new ObjectInputStream(connection.getInputStream())) {
                    return in.readObject();
                }
            } catch(IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Call of " + method.getName() + " at " + endpoint + " failed: " + e, e);
            }
        });
    }
}
