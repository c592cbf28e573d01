/*
 * Visitor run over the menu bar's items so that each action id shown there has an action before
 * the menu is built. Ids in the menu factory's global set are skipped, and ids already registered
 * in the action context keep their action. Every other id gets a disabled PlaceholderAction.
 */
package com.miratra.norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.ActionContext4;
import norterex.ActionId;
import norterex.ActionVisitor;
import norterex.MenuFactory;
import norterex.UiAction;

class ToolItemFactory extends ActionVisitor {
    private final Set knownItems;
    final MenuFactory source;
    final ActionContext4 menuBuilder;
    final ToolsMenuContributor owner2;

    ToolItemFactory(ToolsMenuContributor owner2, MenuFactory source, ActionContext4 menuBuilder) {
        super();
        this.owner2 = owner2;
        this.source = source;
        this.menuBuilder = menuBuilder;
        this.knownItems = this.source.getGlobalActionIds();
    }

    @Override
    protected void visitAction(@NotNull ActionId actionId) {
        if (actionId == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (this.knownItems.contains(actionId)) {
            return;
        }
        if (this.menuBuilder.requireActions().get(actionId) == null) {
            UiAction action = new PlaceholderAction(this);
            action.refreshEnabled();
            this.menuBuilder.addItemAction(actionId, action);
        }
    }
}
