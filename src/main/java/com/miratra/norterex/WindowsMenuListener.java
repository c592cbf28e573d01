/*
 * Callback registered under "windows" that fills a submenu with window entries for the given
 * FrameManager. consume casts its argument to SubMenuBuilder, so any other type fails with
 * ClassCastException. It then constructs a WindowMenu over the submenu and does not keep the
 * instance.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.FrameManager;
import norterex.ObjectConsumer;
import norterex.SubMenuBuilder;
import norterex.WindowMenu;

class WindowsMenuListener implements ObjectConsumer {
    final FrameManager selection;
    final ToolsMenuContributor owner;

    WindowsMenuListener(ToolsMenuContributor owner, FrameManager selection) {
        this.owner = owner;
        this.selection = selection;
    }

    public void addWindowItems(@NotNull SubMenuBuilder submenu) {
        if (submenu == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        new WindowMenu(submenu, this.selection);
    }

    @Override
    public void consume(@NotNull Object o) {
        if (o == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        SubMenuBuilder submenu = (SubMenuBuilder) o;
        addWindowItems(submenu);
    }
}
