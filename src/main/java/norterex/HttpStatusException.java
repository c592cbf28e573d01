package norterex;

/**
 * GMDOC HttpStatusException.
 */
public class HttpStatusException extends java.io.IOException {
}
