package norterex;

/**
 * Scan factory.
 */
public class ScanFactory {
}
