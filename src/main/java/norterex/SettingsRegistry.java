/*
 * Maps command keys to handlers that fill a SubMenuBuilder. contribute throws
 * RegistrationException for an unregistered key, so every command a menu reaches must be
 * registered first. register rejects a key already present.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class SettingsRegistry implements MenuContributor {
    private final Map handlers = new HashMap();

    @Override
    public void contribute(final String key, final SubMenuBuilder builder) {
        final ObjectConsumer handler = (ObjectConsumer) handlers.get(key);
        if (handler == null) {
            throw new RegistrationException("No handler registered for " + key);
        }
        handler.consume(builder);
    }

    public void register(final @NotNull String key, final @NotNull ObjectConsumer handler) {
        Checks.check(!handlers.containsKey(key));
        handlers.put(key, handler);
    }
}
