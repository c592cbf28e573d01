/*
 * Kind that does nothing when applied and cannot be persisted, since writeTo and readFrom both
 * throw IllegalAccessError; MenuElementKind.placeholder holds an instance.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"EmptyMethod"})
final class PlaceholderElement implements MenuElementKind {
    @Override
    public void apply(final @NotNull MenuElement target) {
    }

    @Override
    public void writeTo(final @NotNull ValueWriter writer) {
        throw new IllegalAccessError();
    }

    @Override
    public void readFrom(final @NotNull ValueReader reader) {
        throw new IllegalAccessError();
    }

    @Override
    public String toString() {
        return "placeholder";
    }
}
