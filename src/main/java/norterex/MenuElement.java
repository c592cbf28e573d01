package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class MenuElement {
    private MenuElementKind kind;

    protected MenuElement() {
        super();
    }

    @NotNull
    MenuElementKind getKind() {
        // Set only while applyKind runs, so calling this outside kind.apply fails.
        return (MenuElementKind) Checks.checkNotNull(kind);
    }

    @SuppressWarnings({"EmptyMethod"})
    protected void onOpen() {
    }

    /** @noinspection EmptyMethod*/
    protected void onSelect(final @NotNull ActionId actionId) {
    }

    /** @noinspection EmptyMethod*/
    protected void accept(final @NotNull MenuStructure menu) {
    }

    /** @noinspection EmptyMethod*/
    protected void onCommand(final @NotNull String command) {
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
