/*
 * Names the stages of a detached checkout, from NOT_STARTED through checkout, fetch and join to
 * FINISHED, each with a short label that toString returns and fromLabel maps back to the constant.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum DetachedCheckoutState {
    NOT_STARTED("notStarted"),
    DETACHED_CHECKOUT("checkout"),
    DETACHED_FETCH("fetch"),
    DETACHED_JOIN("join"),
    FINISHED("finished");

    private final String label;

    @Nullable
    public static DetachedCheckoutState fromLabel(String label) {
        DetachedCheckoutState[] values = values();
        int length;
        length = values.length;
        for (int i = 0; i < length; i++) {
            DetachedCheckoutState s = values[i];
            // The match is exact and case-sensitive, and an unknown or null label yields null.
            if (s.label.equals(label))
                return s;
        }

        return null;
    }

    DetachedCheckoutState(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

}
