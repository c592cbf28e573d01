package norterex;

/**
 * The kind of a ref group, such as branches or tags.
 */
public class GroupKind {
}
