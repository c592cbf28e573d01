/*
 * Fixed set of license outcomes, each with allowed, usable and terminal flags and a distinct code;
 * the private constructor lets callers compare by identity.
 */
package norterex;

public final class LicenseStatus {

  /**
   * Allowed holds only for VALID, FREE and UNLICENSED, which synchronizeLicense returns with a
   * license; usable, checked by verify, holds for VALID, EXPIRED, OUTDATED and UNLICENSED.
   */
  public static final LicenseStatus VALID = new LicenseStatus(true, true, false, 0);
  public static final LicenseStatus NOT_FOUND = new LicenseStatus(false, false, true, 1);
  public static final LicenseStatus BLOCKED = new LicenseStatus(false, false, true, 2);
  public static final LicenseStatus EXPIRED = new LicenseStatus(false, true, true, 3);
  public static final LicenseStatus MAINTENANCE_EXPIRED = new LicenseStatus(false, false, true, 4);
  public static final LicenseStatus OUTDATED = new LicenseStatus(false, true, false, 5);
  public static final LicenseStatus FREE = new LicenseStatus(true, false, false, 6);
  public static final LicenseStatus UNLICENSED = new LicenseStatus(true, true, false, 7);

  private final boolean allowed;
  private final boolean usable;
  private final boolean terminal;
  private final int code;

  private LicenseStatus(boolean allowed, boolean usable, boolean terminal, int code) {
    this.allowed = allowed;
    this.usable = usable;
    this.terminal = terminal;
    this.code = code;
  }

  public boolean isTerminal() {
    return terminal;
  }

  public boolean isUsable() {
    return usable;
  }

  public boolean isAllowed() {
    return allowed;
  }

  public int getCode() {
    return code;
  }
}
