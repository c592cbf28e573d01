/*
 * Base for Persistable types that route the saving and loading of CredentialStore values through
 * one AppContext2 fixed at construction. Subclasses call applyStyle and resolveStyle to write or
 * read a value under a key, and nonNull to replace a missing value with the context's stored
 * default.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractStyleProvider implements Persistable {
    private final AppContext2 resolver;

    protected AbstractStyleProvider(@NotNull AppContext2 resolver) {
        if (resolver == null) {
            // Rejecting a null context here lets every later delegate call use the field without a
            // check.
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.resolver = resolver;
        }
    }

    protected final AppContext2 getComparator() {
        return this.resolver;
    }

    protected final void applyStyle(ValueWriter writer, String key, CredentialStore value) {
        this.resolver.savePassphrase(writer, key, value);
    }

    @Nullable
    protected final CredentialStore resolveStyle(ValueReader reader, String key) throws DataException {
        return this.resolver.loadPassphrase(reader, key);
    }

    /**
     * A null value falls back to the context's getStoredPassphrase; if that is null too, an
     * IllegalStateException is thrown instead of returning null.
     */
    @NotNull
    protected final CredentialStore nonNull(@Nullable CredentialStore value) {
        if (value == null) {
            value = this.resolver.getStoredPassphrase();
        }

        CredentialStore result = value;
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return result;
        }
    }
}
