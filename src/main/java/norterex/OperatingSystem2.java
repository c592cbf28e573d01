/*
 * Fixed set of operating system constants, each with the short name used in platform suffixes such
 * as linux.x86_64, plus the one detected when the class loads. Instances are compared by identity,
 * since the constructor is private.
 */
package norterex;

public final class OperatingSystem2 {
    public static final OperatingSystem2 WIN32;
    public static final OperatingSystem2 MAC_OS_X;
    public static final OperatingSystem2 LINUX;
    public static final OperatingSystem2 SOLARIS;
    public static final OperatingSystem2 FREE_BSD;
    public static OperatingSystem2 current;
    private final String name;

    private OperatingSystem2(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    static {
        WIN32 = new OperatingSystem2("win32");
        MAC_OS_X = new OperatingSystem2("macosx");
        LINUX = new OperatingSystem2("linux");
        SOLARIS = new OperatingSystem2("solaris");
        FREE_BSD = new OperatingSystem2("freebsd");
        // Matches on the os.name prefix: "Windows 10" gives WIN32 and "Mac OS X" gives MAC_OS_X,
        // while an unmatched name such as "AIX" leaves current null.
        final String osName = System.getProperty("os.name");
        if (osName.startsWith("Windows")) {
            current = WIN32;
        }
        else if (osName.startsWith("Linux")) {
            current = LINUX;
        }
        else if (osName.startsWith("Mac")) {
            current = MAC_OS_X;
        }
        else if (osName.startsWith("SunOS")) {
            current = SOLARIS;
        }
        else if (osName.startsWith("FreeBSD")) {
            current = FREE_BSD;
        }
        else {
            current = null;
        }
    }
}
