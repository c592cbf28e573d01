/*
 * Defines the five values the Git eol attribute takes here and converts them to and from
 * AttributeValue, with UNDEF standing for an absent attribute.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Line terminator style for Git.
 * <p>
 * This is the value part of a git-eol
 * {@literal gitattributes(5)} attribute.
 * </p>
 */
public enum EolStyle {

    SET("set"),
    UNDEF("undef"),
    LF("lf"),
    CRLF("crlf"),
    UNSET("unset");

    private final String value;

    /**
     * UNDEF yields null so the attribute is left out; SET and UNSET map to the shared constants,
     * and LF or CRLF to a value named by its lowercase string.
     */
    public static @Nullable AttributeValue toAttribute(@NotNull EolStyle eolStyle)
    {
        switch (eolStyle) {
        case UNDEF:
            return null;
        case UNSET:
            return AttributeValue.UNSET;
        case SET:
            return AttributeValue.SET;
        default:
            return AttributeValue.of(eolStyle.value);
        }
    }

    /**
     * SET and UNSET match by identity, other names case-insensitively, so "CRLF" gives CRLF; null
     * and unrecognised names give UNDEF.
     */
    public static @NotNull EolStyle fromAttribute(@Nullable AttributeValue attributeValue)
    {
        if (attributeValue == null) {
            return UNDEF;
        }
        else if (attributeValue == AttributeValue.SET) {
            return SET;
        }
        else if (attributeValue == AttributeValue.UNSET) {
            return UNSET;
        }
        else if (attributeValue.getName().equalsIgnoreCase(LF.value)) {
            return LF;
        }
        else if (attributeValue.getName().equalsIgnoreCase(CRLF.value)) {
            return CRLF;
        }
        else {
            return UNDEF;
        }
    }

    EolStyle(String value)
    {
        this.value = value;
    }
}
