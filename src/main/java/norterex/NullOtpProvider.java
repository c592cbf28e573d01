/*
 * OtpProvider that supplies no one-time password: after rejecting a null user name, it returns
 * null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NullOtpProvider
implements OtpProvider {
    NullOtpProvider() {
    }

    @Override
    @Nullable
    public String getOtp(@NotNull String userName) {
        if (userName == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return null;
    }
}
