/*
 * Holds six required path strings and one optional string as static, process-wide state.
 * initialize must run before any path getter is used, and it checks through Assertions.check that
 * all six paths are still unset, so it is meant to run once. Each path getter throws
 * IllegalStateException instead of returning null while its path is unset. The optional value is
 * independent of initialize: it can be set at any time, replaced any number of times, and reads as
 * null until first set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppLocations
{
  /**
   * All six path fields stay null until initialize assigns them, and nothing in this class changes
   * them afterwards.
   */
  private static String primaryPath;
  private static String secondaryPath;
  private static String tertiaryPath;
  private static String quaternaryPath;
  private static String quinaryPath;
  private static String senaryPath;
  /**
   * Set only through setOptionalValue, which rejects null, so once set it can be replaced but
   * never cleared.
   */
  private static String optionalValue;

  /**
   * Returns the second argument given to initialize; the same null-to-exception rule applies to
   * all six path getters.
   */
  @NotNull
  public static String getSecondaryPath()
  {
    String path = secondaryPath;
    if (path == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
    }
    return path;
  }

  @NotNull
  public static String getPrimaryPath() {
    String path = primaryPath;
    if (path == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
    }
    return path;
  }

  @NotNull
  public static String getTertiaryPath() {
    String path = tertiaryPath;
    if (path == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
    }
    return path;
  }

  @NotNull
  public static String getQuaternaryPath() {
    String path = quaternaryPath;
    if (path == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
    }
    return path;
  }

  @NotNull
  public static String getQuinaryPath() {
    String path = quinaryPath;
    if (path == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
    }
    return path;
  }

  @NotNull
  public static String getSenaryPath() {
    String path = senaryPath;
    if (path == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
    }
    return path;
  }

  /**
   * Arguments map in order to primary through senary. Every argument is null-checked before any
   * field is written, so a null argument leaves all six paths unset.
   */
  public static void initialize(@NotNull String paramString1, @NotNull String paramString2, @NotNull String paramString3, @NotNull String paramString4, @NotNull String paramString5, @NotNull String paramString6)
  {
    if (paramString1 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    if (paramString2 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    }
    if (paramString3 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    }
    if (paramString4 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    }
    if (paramString5 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
    }
    if (paramString6 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));
    }
    // All six checks run before the first assignment, so a repeated call is checked before it
    // overwrites anything.
    Assertions.check(primaryPath == null);
    Assertions.check(secondaryPath == null);
    Assertions.check(tertiaryPath == null);
    Assertions.check(quaternaryPath == null);
    Assertions.check(quinaryPath == null);
    Assertions.check(senaryPath == null);
    primaryPath = paramString1;
    secondaryPath = paramString2;
    tertiaryPath = paramString3;
    quaternaryPath = paramString4;
    quinaryPath = paramString5;
    senaryPath = paramString6;
  }

  public static void setOptionalValue(@NotNull String paramString) {
    if (paramString == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    optionalValue = paramString;
  }

  /**
   * Returns null until setOptionalValue has been called at least once.
   */
  @Nullable
  public static String getOptionalValue() {
    return optionalValue;
  }
}
