package norterex;

/**
 * Scan filter.
 */
public class ScanFilter {
}
