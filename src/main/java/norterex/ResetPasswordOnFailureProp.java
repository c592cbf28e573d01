/*
 * Boolean property, default true and not needing a restart, that HttpAuthenticator reads on every
 * setAccepted call. When it is true, a rejected login also clears the remember flag for
 * authenticators that have no window, so authenticate stops reusing that stored password. When it
 * is false, such background rejections leave the entry as it was.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class ResetPasswordOnFailureProp extends @QPropDescB(
    key = "http.resetPasswordOnBackgroundOperationAuthenticationFailures",
    def = true,
    needsRestart = false,
    desc = "NorteRex will reset stored passwords on authentication failures and ask for a new password " +
               "the next time the user is invoking an operation. Background operations will stop " +
               "until the new password has been provided. " +
               "However, sometimes Git servers may randomly reject requests, returning an \"authentication failure\" " +
               "without any obvious reason. If you are running into such problems, you might want to skip resetting " +
               "of the password if such an \"authentication failure\" occurs during a background operation by setting this property to `false`."
) BooleanProperty {
}
