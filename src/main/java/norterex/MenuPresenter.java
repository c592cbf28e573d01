/*
 * Walks a MenuStructure as a visitor and fills a SubMenuBuilder. A separator requests one, and an
 * action id is resolved and emitted. A command id goes to the router, and a nested menu gets a
 * fresh presenter whose builder is produced by addSubMenu on this one. build visits the whole menu
 * and then releases the builder, so each presenter serves a single build.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MenuPresenter extends MenuElement {
    private final SubMenuBuilder builder;
    private final ActionLookup resolver;
    private final MenuContributor router;
    private final ItemEmitter emitter;

    /**
     * With no router, commands are silently skipped in visitId.
     */
    public MenuPresenter(final ActionLookup resolver, final @Nullable MenuContributor router, final ItemEmitter emitter, final ObjectFactory binder) {
        super();
        this.resolver = resolver;
        this.router = router;
        this.emitter = emitter;

        builder = new SubMenuBuilder(binder);
    }

    @Override
    public void visitSeparator() {
        builder.requestSeparator();
    }

    @Override
    public void visitAction(final @NotNull ActionId actionId) {
        final UiAction action = resolver.find(actionId);
        // Ids the resolver cannot find add no item and raise no error.
        if (action == null) {
            return;
        }
        emitter.emit(action, builder);
    }

    @Override
    public void visitMenu(final @NotNull MenuStructure menu) {
        // The child shares resolver, router and emitter; only its builder differs, and it is
        // created from this builder via the factory lambda.
        new MenuPresenter(resolver, router, emitter, () -> builder.addSubMenu(menu.getName())).build(menu);
    }

    @Override
    public void visitId(final @NotNull String command) {
        if (router != null) {
            router.contribute(command, builder);
        }
    }

    public void build(final MenuStructure menu) {
        menu.accept(this);
        // Release comes after the full visit, including nested presenters built inside visitMenu.
        builder.release();
    }
}
