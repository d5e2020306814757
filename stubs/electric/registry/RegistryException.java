// Replacement for the GLUE web-service library's RegistryException: a binding that failed.
package electric.registry;

public class RegistryException extends Exception {

    public RegistryException(String message) {
        super(message);
    }
}
