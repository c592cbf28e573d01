package norterex;

/**
 * Ref tree model base.
 */
public class RefTreeModelBase {
}
