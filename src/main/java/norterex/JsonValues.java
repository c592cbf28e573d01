package norterex;

/**
 * Reads values out of parsed JSON objects.
 */
public class JsonValues {
}
