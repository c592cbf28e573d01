package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Stateless kind that maps to visitSeparator, so it has nothing to persist.
 */
final class SeparatorElement implements MenuElementKind {
    public static SeparatorElement create() {
        return new SeparatorElement();
    }

    public SeparatorElement() {
    }

    @Override
    public void apply(final @NotNull MenuElement target) {
        target.visitSeparator();
    }

    @Override
    public String toString() {
        return "separator";
    }

    @Override
    public void writeTo(final @NotNull ValueWriter writer) {
        /* do nothing */
    }

    @Override
    public void readFrom(final @NotNull ValueReader reader) {
        /* do nothing */
    }
}
