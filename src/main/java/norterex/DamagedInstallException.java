package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Installation-update failure that carries user-facing details, a key, and flags that choose how
 * callers show it.
 */
public class DamagedInstallException extends IOException implements CodedException {

    private final String details;
    private final String key;
    private final boolean fatal;
    private final boolean retryable;

    /**
     * Constructor.
     *
     * @param message   exception message
     * @param key       error key
     * @param details   exception details
     * @param throwable cause
     * @param fatal     fatal flag
     * @param retryable retryable flag
     */
    public DamagedInstallException(@NotNull String message, @NotNull String key,
                                   @NotNull String details, @Nullable Throwable throwable,
                                   boolean fatal, boolean retryable) {
        super(message, throwable);
        this.details = details;
        this.key = key;
        this.fatal = fatal;
        this.retryable = retryable;
    }

    @Override
    public String getCode() {
        // Adds the running build. For example, key "update-cancelled" and build 123 give
        // "update-cancelled; build=123".
        return key + "; build=" + BuildInfo3.getBuild();
    }

    /**
     * Returns the key, the short reason that failure files and logs name.
     */
    @NotNull
    public String getLogMessage() {
        return key;
    }

    public boolean isFatal() {
        return fatal;
    }

    @NotNull
    public String getDetails() {
        return details;
    }

    public boolean isRetryable() {
        return retryable;
    }
}
