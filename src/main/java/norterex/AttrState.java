package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A helper enum for working with Git attributes.
 */
public enum AttrState {
    SET("set"),
    UNSET("unset"),
    UNDEF("undef"),
    // "auto"
    AUTO("auto");

    /**
     * Returns the attribute value for the given state, or null for UNDEF.
     */
    public static AttributeValue toAttribute(AttrState value) {
        // Only SET, UNSET and UNDEF have fixed results; other states, currently just AUTO, are
        // built from their name.
        switch (value) {
            case SET:
                return AttributeValue.SET;
            case UNSET:
                return AttributeValue.UNSET;
            case UNDEF:
                return null;
            default:
                return AttributeValue.of(value.value);
        }
    }

    /**
     * Returns an enum instance that corresponds to the given Attribute object.
     */
    @NotNull public static AttrState fromAttribute(@Nullable AttributeValue value) {
        // Identity comparison against the shared SET and UNSET instances; an equal copy falls
        // through to the name check.
        if (value == null) {
            AttrState result = UNDEF;
            return result;
        } else if (value == AttributeValue.SET) {
            AttrState result = SET;
            return result;
        } else if (value == AttributeValue.UNSET) {
            AttrState result = UNSET;
            return result;
        } else if (value.getName().equalsIgnoreCase(AUTO.value)) {
            AttrState result = AUTO;
            return result;
        } else {
            return SET;
        }
    }

    private final String value;

    AttrState(String value) {
        this.value = value;
    }
}
