package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A helper enum representing a file's eol-style property value.
 */
public enum SvnEolStyle {
    // (unset)
    UNSET      (null),
    // "CR"
    CR         ("CR"),
    // "LF"
    LF         ("LF"),
    // "CRLF"
    CRLF       ("CRLF"),
    // "native"
    NATIVE     ("native"),

    // "native" or unset
    NATIVE_OR_UNSET(NATIVE.value),

    // "LF" or unset
    LF_OR_UNSET(LF.value),

    // "CR" or unset
    CR_OR_UNSET(CR.value),

    // "CRLF" or unset
    CRLF_OR_UNSET(CRLF.value);

    /**
     * Unknown strings fall back to UNSET, just like null.
     */
    @NotNull public static SvnEolStyle fromAttribute(@Nullable String attribute) {
        if (attribute == null) {
            SvnEolStyle result = UNSET;
            return result;
        } else if ("CR".equals(attribute)) {
            SvnEolStyle result = CR;
            return result;
        } else if ("LF".equals(attribute)) {
            SvnEolStyle result = LF;
            return result;
        } else if ("CRLF".equals(attribute)) {
            SvnEolStyle result = CRLF;
            return result;
        } else if ("native".equals(attribute)) {
            SvnEolStyle result = NATIVE;
            return result;
        } else {
            SvnEolStyle result = UNSET;
            return result;
        }
    }

    /**
     * A string is valid only if it maps back to itself; for example "lf" maps to UNSET with value
     * null and fails.
     */
    public static boolean isValidAttribute(@Nullable String attribute) {
        return (attribute == null) || (attribute.equals(fromAttribute(attribute).getValue()));
    }

    private final String value;

    SvnEolStyle(String value) {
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
     * Returns the property value, or the unset value if the flag is given and this value is ambiguous.
     *
     * @return The property value, or <code>null</code> if the property is (unset).
     */
    @Nullable public String getValueOrUnset(boolean isPlatformWindows) {
        // On Windows an ambiguous value falls back to unset; otherwise its named value is used.
        if (isPlatformWindows && isAmbiguous()) {
            return UNSET.value;
        } else {
            return value;
        }
    }

    public SvnEolStyle resolve(boolean isPlatformWindows) {
        // Concrete values resolve to themselves; for example LF_OR_UNSET gives UNSET on Windows
        // and LF elsewhere.
        return isAmbiguous() ? fromAttribute(getValueOrUnset(isPlatformWindows)) : this;
    }

    public boolean isAmbiguous() {
        return this == CRLF_OR_UNSET || this == LF_OR_UNSET || this == NATIVE_OR_UNSET || this == CR_OR_UNSET;
    }
}
