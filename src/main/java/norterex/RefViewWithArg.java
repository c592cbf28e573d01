package norterex;

/**
 * Ref view with arg.
 */
public class RefViewWithArg {
}
