/*
 * Works out operating system, version and JVM bitness once at class load from SystemProps, an
 * environment variable and system properties, and serves the results through static getters. Name
 * checks use prefixes or substrings of the lowercased OS name. Windows and Mac version flags come
 * in two kinds: exact matches on the version string and OrLater flags built on
 * Comparisons.compareVersions. Every version flag is false unless its OS flag is true.
 */
package norterex;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

public class Platform2 {
    private static final boolean isLinux;
    private static final boolean isBsd;
    private static final boolean isSolaris;
    private static final boolean isWindows;
    private static final boolean isWindowsNt4;
    private static final boolean isWindows2000;
    private static final boolean isWindowsXp;
    private static final boolean isWindows2003;
    private static final boolean isWindowsVista;
    private static final boolean isWindowsVistaOrLater;
    private static final boolean isWindows7;
    private static final boolean isWindows8OrLater;
    private static final boolean isWindows10;
    private static final boolean isWindows10OrLater;
    private static final boolean is32Bit;
    private static final boolean is64Bit;
    private static final boolean isMac;
    private static final boolean isMac10_6OrLater;
    private static final boolean isMac10_7OrLater;
    private static final boolean isMac10_9OrLater;
    private static final boolean isMac10_10OrLater;
    private static final boolean isMac10_11OrLater;
    private static final boolean isMac10_12OrLater;
    private static final boolean isMac10_14OrLater;
    private static final boolean isOs2;
    private static final boolean isJnlp;
    private static final String desktopSession;

    static {
        // Lowercasing with Locale.US keeps the name checks independent of the default locale.
        String osName = SystemProps.osName.toLowerCase(Locale.US);
        String osVersion = SystemProps.osVersion;
        isLinux = osName.startsWith("linux");
        isBsd = osName.contains("bsd");
        isSolaris = osName.contains("solaris") || osName.contains("sunos");
        isWindows = osName.startsWith("windows");
        // Exact flags need the version string to match in full, so a version like "6.1.1" sets
        // none of them.
        isWindowsNt4 = isWindows && Objects.equals(osVersion, "4.0");
        isWindows2000 = isWindows && Objects.equals(osVersion, "5.0");
        isWindowsXp = isWindows && Objects.equals(osVersion, "5.1");
        isWindows2003 = isWindows && Objects.equals(osVersion, "5.2");
        isWindowsVista = isWindows && Objects.equals(osVersion, "6.0");
        isWindowsVistaOrLater = isWindows && Comparisons.compareVersions(osVersion, "6.0") >= 0;
        isWindows7 = isWindows && Objects.equals(osVersion, "6.1");
        isWindows8OrLater = isWindows && Comparisons.compareVersions(osVersion, "6.2") >= 0;
        isWindows10 = isWindows && Objects.equals(osVersion, "10.0");
        isWindows10OrLater = isWindows && Comparisons.compareVersions(osVersion, "10.0") >= 0;
        // Both bitness flags stay false when sun.arch.data.model is missing or holds any other
        // value.
        String arch = SystemProps.getSystemProperty("sun.arch.data.model");
        is32Bit = Objects.equals(arch, "32");
        is64Bit = Objects.equals(arch, "64");
        // Short-circuiting means compareVersions runs only when the name starts with "mac os".
        isMac = osName.startsWith("mac os");
        isMac10_6OrLater = isMac && Comparisons.compareVersions(osVersion, "10.6") >= 0;
        isMac10_7OrLater = isMac && Comparisons.compareVersions(osVersion, "10.7") >= 0;
        isMac10_9OrLater = isMac && Comparisons.compareVersions(osVersion, "10.9") >= 0;
        isMac10_10OrLater = isMac && Comparisons.compareVersions(osVersion, "10.10") >= 0;
        isMac10_11OrLater = isMac && Comparisons.compareVersions(osVersion, "10.11") >= 0;
        isMac10_12OrLater = isMac && Comparisons.compareVersions(osVersion, "10.12") >= 0;
        isMac10_14OrLater = isMac && Comparisons.compareVersions(osVersion, "10.14") >= 0;
        isOs2 = osName.contains("os/2");
        // Only the presence of jnlpx.jvm counts, not its value.
        isJnlp = SystemProps.getSystemProperty("jnlpx.jvm") != null;
        // Null when DESKTOP_SESSION is unset.
        desktopSession = System.getenv("DESKTOP_SESSION");
    }

    public static boolean isLinux() {
        return isLinux;
    }

    public static boolean isBsd() {
        return isBsd;
    }

    public static boolean isSolaris() {
        return isSolaris;
    }

    public static boolean isWindows() {
        return isWindows;
    }

    public static boolean isMac() {
        return isMac;
    }

    public static boolean isMac10_7OrLater() {
        return isMac10_7OrLater;
    }

    public static boolean isMac10_9OrLater() {
        return isMac10_9OrLater;
    }

    public static boolean isMac10_10OrLater() {
        return isMac10_10OrLater;
    }

    public static boolean isMac10_12OrLater() {
        return isMac10_12OrLater;
    }

    public static boolean isMac10_14OrLater() {
        return isMac10_14OrLater;
    }

    public static boolean isWindowsVistaOrLater() {
        return isWindowsVistaOrLater;
    }

    /**
     * True for exactly "6.1" or any version compareVersions ranks at or above "6.2".
     */
    public static boolean isWindows7OrLater() {
        return isWindows7 || isWindows8OrLater;
    }

    public static boolean isWindows10() {
        return isWindows10;
    }

    public static boolean isWindows8OrLater() {
        return isWindows8OrLater;
    }

    public static boolean isWindows10OrLater() {
        return isWindows10OrLater;
    }

    public static boolean is32Bit() {
        return is32Bit;
    }

    public static boolean is64Bit() {
        return is64Bit;
    }

    /**
     * Tests the JVM's file separator, not the OS name.
     */
    public static boolean hasSlashSeparator() {
        return File.separatorChar == '/';
    }

    public static boolean isOs2() {
        return isOs2;
    }

    public static String getDesktopSession() {
        return desktopSession;
    }
}
