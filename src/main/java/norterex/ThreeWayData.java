package norterex;

/**
 * Three way data.
 */
public class ThreeWayData {
}
