/*
 * An IOException that carries a second string, the detail, beside its message; both are marked
 * non-null, and getDetail returns the detail as stored.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class DetailedIOException extends IOException {

    private final String detail;

    public DetailedIOException(@NotNull final String message, @NotNull final String detail) {
        super(message);

        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

}
