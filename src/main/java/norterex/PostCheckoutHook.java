/*
 * Callback run after a checkout with its target and environment; it may return null, which both
 * checkout operations then return as their own result.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface PostCheckoutHook {

  @Nullable
  EdtResult postCheckout(Pathed checkoutTarget, ClientEnvironment environment);
}
