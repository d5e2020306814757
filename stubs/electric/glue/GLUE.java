// Replacement for the GLUE web-service library's GLUE class, which RegisterService loads only to
// have the library ready; this replacement needs no start-up.
package electric.glue;

public class GLUE {
}
