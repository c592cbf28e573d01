/*
 * Menu action that ToolsMenuContributor registers under ActionIds.repositoryClone; running it
 * calls openRepository on the owner's pull service with the root dialog parent.
 */
package com.miratra.norterex;

import norterex.DialogParent;
import norterex.UiAction;

class ShowWorkingTreeAction extends UiAction {
    final DialogParent window;
    final ToolsMenuContributor owner;

    ShowWorkingTreeAction(ToolsMenuContributor owner, DialogParent window) {
        super();
        this.owner = owner;
        this.window = window;
    }

    @Override
    protected void executeAction() {
        owner.context.getPullService().openRepository(this.window);
    }
}
