package norterex;

/**
 * Model of origin line.
 */
public class OriginLineModel {
}
