/*
 * Forwards to the wrapped attributes through DelegatingTextAttributes, but drops setBackground
 * calls; fillText uses it for colored rows.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

final class UncoloredWrapper extends DelegatingTextAttributes {

    public UncoloredWrapper(final TextAttributes attributes) {
        super(attributes);
    }

    @Override
    public void setBackground(@Nullable final ColorSpec color) {
    }
}
