package norterex;

/**
 * GMDOC JsonValues.
 */
public class JsonValues {
}
