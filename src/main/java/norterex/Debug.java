package norterex;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class Debug {
  /**
   * True only when this class is loaded under a name ending in ".QDebugUtils". isRelease, the
   * debug menu default and simulated errors all depend on it.
   */
  public static final boolean DEBUG_BUILD = Debug.class.getName().endsWith(".QDebugUtils");
  /**
   * Defaults to on in non-release builds; the system property overrides it.
   */
  public static final boolean SELF_UPDATE_CHECK = SystemProps.getBooleanProperty("debug.updateCheck.self", !isRelease());
  public static final boolean SIMULATE_NETWORK_ERRORS = SystemProps.getBooleanProperty("debug.simulateNetworkErrors",false);
  /**
   * Adds class names and extra details to debug descriptions and logs.
   */
  public static final boolean VERBOSE = SystemProps.getBooleanProperty("debug.verbose", false);
  /**
   * Turns suspicious states that are only logged otherwise into failures; on in debug builds.
   */
  public static final boolean STRICT = SystemProps.getBooleanProperty("debug.strict", DEBUG_BUILD);
  /**
   * Checks that every composite with a layout has a sensible tab order; on in debug builds.
   */
  public static final boolean checkTabGroups = SystemProps.getBooleanProperty("debug.checkTabGroups", DEBUG_BUILD);
  /**
   * Makes reading from pipes fail, to test the code paths that do without them.
   */
  public static final boolean disallowReadPipe = SystemProps.getBooleanProperty("debug.disallowReadPipe", false);
  /**
   * Lets a development run start from an installation that does not pass the installation check.
   */
  public static final boolean skipInstallationCheck = SystemProps.getBooleanProperty("debug.skipInstallationCheck", false);
  /**
   * Leaves the installation id out of the update check request.
   */
  public static final boolean hideId = SystemProps.getBooleanProperty("debug.hideId", false);
  /**
   * What a build reports as expired once the grace period after its expiry date has passed too;
   * such a build stays expired.
   */
  public static final Boolean GRACE_EXPIRED = Boolean.TRUE;

  private static File ourLogDir;
  private static Boolean ourDebugMenu;

  public static void setLogDir(final File dir) {
    ourLogDir = dir;
  }

  public static boolean isRelease() {
    return !DEBUG_BUILD;
  }

  public static boolean isMaintainer() {
    // Only possible in debug builds. Compares the current user name, ignoring case, with a fixed
    // list.
    return DEBUG_BUILD && (SystemProps.userName.equalsIgnoreCase("jdoe") || SystemProps.userName.equalsIgnoreCase("rroe"));
  }

  /**
   * Arrays are written one element per line, and nested arrays recurse. Other objects show class
   * name, identity tag and toString().
   */
  public static synchronized String toDebugString(final @Nullable Object o) {
    if (o == null) return "null";
    if (o.getClass().isArray()) {
      final StringBuilder buf = new StringBuilder();
      buf.append("[\n");
      for (int i = 0, len =
          Array.getLength(o); i <len; i++) {
        final Object element = Array.get(o, i);
        buf.append("  ");
        buf.append(toDebugString(element));
        buf.append("\n");
      }
      buf.append(']');
      return buf.toString();
    }
    else  return o.getClass().getName()+identityTag(o)+':'+o.toString();
  }

  public static String describe(final @Nullable Object o) {
    return o == null ? "<null>" : String.valueOf(o)+identityTag(o);
  }

  public static String identityTag(final Object o) {
    return "@"+ Integer.toHexString(System.identityHashCode(o)).toUpperCase();
  }

  public static List stackTraceNames(final Throwable t) {
    final List result = new ArrayList();
    for (final StackTraceElement element : t.getStackTrace()) {
      result.add(element.getClassName()+'.'+element.getMethodName());
    }
    return result;
  }

  /**
   * Throws only when both debug flags are on. For example probability 0.1 fails about one call in
   * ten.
   */
  public static void maybeThrowIOException(final double probability) throws IOException {
    if (Debug.DEBUG_BUILD && Debug.SIMULATE_NETWORK_ERRORS) {
      if (Math.random() < probability) {
        throw new IOException("Simulated IO Exception");
      }
    }
  }

  public static boolean isDebugMenuEnabled() {
    // Read once and cached. "debug" wins over "debugMenu", which wins over "debug-menu", and all
    // fall back to DEBUG_BUILD.
    if (ourDebugMenu == null) {
      ourDebugMenu = SystemProps.getBooleanProperty("debug",
          SystemProps.getBooleanProperty("debugMenu",
              SystemProps.getBooleanProperty("debug-menu", DEBUG_BUILD)
          )
      );
    }
    return ourDebugMenu;
  }

  /**
   * Name and id of the current thread, for log lines.
   */
  public static String threadInfo() {
    final Thread thread = Thread.currentThread();
    return thread.getName() + " #" + thread.getId();
  }

  /**
   * Name and id of the given thread, for log lines and lock errors.
   */
  public static String describeThread(final Thread thread) {
    return thread.getName() + " #" + thread.getId();
  }

  /**
   * Waits the given number of seconds in a debug build, so that slow operations can be watched;
   * returns at once in a release build.
   */
  public static void delay(final double seconds) {
    if (!DEBUG_BUILD) {
      return;
    }
    try {
      Thread.sleep((long) (seconds * 1000));
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * The debug switches that are on, separated by commas; empty when none is.
   */
  public static String enabledFlags() {
    final List<String> flags = new ArrayList<>();
    if (DEBUG_BUILD) flags.add("debugBuild");
    if (VERBOSE) flags.add("verbose");
    if (STRICT) flags.add("strict");
    if (checkTabGroups) flags.add("checkTabGroups");
    if (disallowReadPipe) flags.add("disallowReadPipe");
    if (SIMULATE_NETWORK_ERRORS) flags.add("simulateNetworkErrors");
    return String.join(",", flags);
  }

  public static String currentStackDescription() {
    final StringBuilder sb = new StringBuilder();
    sb.append(Thread.currentThread().getName());
    // The fresh exception's trace starts with this method itself.
    final List<String> stack = stackTraceNames(new Exception());
    for (final String name : stack) {
      sb.append("  @").append(name);
    }
    return sb.toString();
  }

}
