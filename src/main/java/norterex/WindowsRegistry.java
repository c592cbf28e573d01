package norterex;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is used to get registry values from the Windows registry.
 * Currently, LocalMachine is used as registry key.
 */
public class WindowsRegistry {

  private static boolean jnaAvailable;

  static {
    try {
      // Falls back to the system loader when the class was loaded by the bootstrap loader, which
      // reports null.
      ClassLoader cl = WindowsRegistry.class.getClassLoader();
      if (null == cl) {
        cl = ClassLoader.getSystemClassLoader();
      }
      if (cl != null) {
        Class<?> jnaLoader = cl.loadClass("com.sun.jna.Library");
        if (jnaLoader != null) {
          jnaAvailable = true;
        }
      }
    } catch (ClassNotFoundException ex) {
      jnaAvailable = false;
    }
  }

  public static boolean isJnaAvailable() {
    synchronized (WindowsRegistry.class) {
      return jnaAvailable;
    }
  }
  
  /**
   * Reads a string from the windows registry.
   *
   * @param key       the registry key to read
   * @param valueName the value to read for the given key
   * @return null if the key/value couldn't be read. The value associated to {@code valueName}
   * otherwise.
   */
  @Nullable
  public static String readRegistryString(@NotNull final String key, @NotNull final String valueName) {
    // Always reads below HKEY_LOCAL_MACHINE. Any runtime failure, including a missing key or
    // value, is reported as null.
    try {
      return Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, key, valueName);
    } catch (RuntimeException e) {
      return null;
    }
  }
}
