package norterex;

/**
 * Row measure support.
 */
public class RowMeasureSupport {
}
