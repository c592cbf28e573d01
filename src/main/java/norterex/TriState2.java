/*
 * Four fixed instances stand for unset, mixed, false and true. The private constructor keeps them
 * the only instances, so the is-methods compare by identity. fromBoolean maps null to UNSET and a
 * Boolean to TRUE or FALSE, and never yields MIXED.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Distinguishes regular boolean states from two boolean states
 * which are capable of storing an unset or mixed value.
 */
public final class TriState2 {
    public static final TriState2 UNSET;
    public static final TriState2 MIXED;
    public static final TriState2 FALSE;
    public static final TriState2 TRUE;

    static {
        UNSET = new TriState2();
        MIXED = new TriState2();
        FALSE = new TriState2();
        TRUE = new TriState2();
    }

    @NotNull
    public static TriState2 fromBoolean(@Nullable Boolean state) {
        if (state == null) {
            TriState2 result = TriState2.UNSET;
            return result;
        }
        TriState2 result = state.booleanValue() ? TriState2.TRUE : TriState2.FALSE;
        return result;
    }

    /**
     * Private, so no instance exists beyond the four constants and identity checks stay reliable.
     */
    private TriState2() {
    }

    public boolean isUnset() {
        return this == UNSET;
    }

    public boolean isMixed() {
        return this == MIXED;
    }

    public boolean isTrue() {
        return this == TRUE;
    }
}
