/*
 * Menu action that ToolsMenuContributor registers under ActionIds.repositoryAdd; running it calls
 * openRepository on the owner's fetch service with the root dialog parent.
 */
package com.miratra.norterex;

import norterex.DialogParent;
import norterex.UiAction;

class ShowLogWindowAction extends UiAction {
    final DialogParent window;
    final ToolsMenuContributor owner;

    ShowLogWindowAction(ToolsMenuContributor owner, DialogParent window) {
        super();
        this.owner = owner;
        this.window = window;
    }

    @Override
    protected void executeAction() {
        owner.context.getFetchService().openRepository(this.window);
    }
}
