/*
 * Static checks that throw InternalError when a condition fails; check passes an empty message and
 * checkNotNull a fixed one.
 */
package norterex;

public final class Assert {
  public static void checkNotNull(Object o) {  checkWithMessage(o != null, "Object must not be null!"); }

  public static void check(boolean a) { checkWithMessage(a, ""); }

  public static void checkWithMessage(boolean a, String msg) {
    if (!a) {
      fail(msg);
    }
  }

  public static void fail(String description) {
    throw new InternalError(description);
  }
}
