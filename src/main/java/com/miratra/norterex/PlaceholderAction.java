/*
 * Disabled, no-op action that ToolItemFactory registers for menu-bar entries that have no action
 * yet.
 */
package com.miratra.norterex;

import norterex.UiAction;

class PlaceholderAction extends UiAction {
    final ToolItemFactory owner;

    PlaceholderAction(ToolItemFactory owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected boolean canEnable() {
        return false;
    }

    @Override
    protected void executeAction() {
    }
}
