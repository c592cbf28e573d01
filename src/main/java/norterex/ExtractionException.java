package norterex;

/**
 * Failure to extract data.
 */
public class ExtractionException extends Exception {
}
