/*
 * Contract for a user-facing action: display text, a key, enabled and visible flags, and perform.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

interface ActionDescriptor {
    @NotNull
    String getTitle();
    @NotNull
    String getSubtitle();
    @NotNull
    String getKey();

    boolean isEnabled();
    boolean isVisible();

    void perform();
}
