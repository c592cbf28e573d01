/*
 * Supplies the current License, which may be null; DUMMY always returns null.
 */
package norterex;

import org.eclipse.jgit.annotations.Nullable;

public interface LicenseProvider2 {
    public static final LicenseProvider2 DUMMY = () -> null;

    @Nullable
    public License getLicense();
}
