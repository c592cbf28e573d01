/*
 * Operating system kinds; the log parser adds page file flags only for win.
 */
package norterex;

public enum OperatingSystem {
    win,
    linux,
    osx,
    other
}
