package norterex;

/**
 * View of origin.
 */
public class OriginView {
}
