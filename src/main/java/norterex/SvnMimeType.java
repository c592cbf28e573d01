package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNProperty;

/**
 * A helper enum representing the mime-type property.
 */
public enum SvnMimeType {
    // (unset)
    UNSET           (null),
    // "text/plain"
    TEXT            ("text/plain"),
    // "application/octet-stream"
    BINARY          ("application/octet-stream"),

    // unset or binary
    UNSET_OR_BINARY (UNSET.value),

    // text or binary
    TEXT_OR_BINARY  (TEXT.value);

    /**
     * Any non-null type that is not text counts as binary.
     */
    @NotNull public static SvnMimeType fromMimeType(@Nullable String mimeType) {
        if (mimeType == null) {
            SvnMimeType result = UNSET;
            return result;
        } else if (SVNProperty.isTextMimeType(mimeType)) {
            SvnMimeType result = TEXT;
            return result;
        } else {
            SvnMimeType result = BINARY;
            return result;
        }
    }

    /**
     * Only the exact stored strings are valid, since other text types map to "text/plain".
     */
    public static boolean isValidMimeType(@Nullable String mimeType) {
        return (mimeType == null) || (mimeType.equals(fromMimeType(mimeType).getValue()));
    }

    private final String value;

    SvnMimeType(String value) {
        this.value = value;
    }

    /**
     * Returns the property value.
     *
     * @return The property value, or <code>null</code> if the property is (unset).
     */
    @Nullable public String getValue() {
        return value;
    }

    /**
     * Returns the property value, or the binary MIME type if the flag is given and this value is ambiguous.
     *
     * @return The property value, or <code>null</code> if the property is (unset).
     */
    @Nullable public String getValueOrBinary(boolean isPlatformWindows) {
        // On Windows an ambiguous value falls back to binary.
        if (isPlatformWindows && isAmbiguous()) {
            return BINARY.value;
        } else {
            return value;
        }
    }

    public SvnMimeType resolve(boolean isPlatformWindows) {
        // For example UNSET_OR_BINARY gives BINARY on Windows and UNSET elsewhere.
        return isAmbiguous() ? fromMimeType(getValueOrBinary(isPlatformWindows)) : this;
    }

    public boolean isAmbiguous() {
        return this == TEXT_OR_BINARY || this == UNSET_OR_BINARY;
    }
}
