package norterex;

/**
 * Shared runnables.
 */
public final class Runnables {

  /** Does nothing; for callbacks where the caller has nothing to do afterwards. */
  public static final Runnable EMPTY = () -> {
  };

  private Runnables() {
  }
}
