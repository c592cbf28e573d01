/*
 * Visitor base whose visit methods do nothing unless overridden. applyKind records the kind for
 * the duration of kind.apply, which calls back into one visit method, and clears it in a finally
 * block even if apply throws. getKind is therefore meant to be read only from inside such a visit;
 * outside it, kind is null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class MenuElement extends ItemVisitor {
    private MenuElementKind kind;

    protected MenuElement() {
        super();
    }

    @NotNull
    MenuElementKind getKind() {
        return Checks.checkNotNull(kind);
    }

    @SuppressWarnings({"EmptyMethod"})
    public void visitSeparator() {
    }

    /** @noinspection EmptyMethod*/
    protected void visitAction(final @NotNull ActionId actionId) {
    }

    /** @noinspection EmptyMethod*/
    public void visitMenu(final @NotNull MenuStructure menu) {
    }

    /** @noinspection EmptyMethod*/
    public void visitId(final @NotNull String command) {
    }

    void applyKind(final @NotNull MenuElementKind kind) {
        this.kind = kind;
        try {
            kind.apply(this);
        } finally {
            this.kind = null;
        }
    }
}
