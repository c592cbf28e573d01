package norterex;

/**
 * GMDOC GroupKind.
 */
public class GroupKind {
}
