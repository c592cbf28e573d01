/*
 * Supplies a one-time password for a user name, or null; NONE returns null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OtpProvider {
    public static final OtpProvider NONE = new NullOtpProvider();

    @Nullable
    public String getOtp(@NotNull String userName);
}
