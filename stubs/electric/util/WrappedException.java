// Replacement for the GLUE web-service library's WrappedException: an exception that carries
// another one.
package electric.util;

public class WrappedException extends Exception {

    public Throwable getException() {
        return getCause();
    }
}
