/*
 * Supplies the action descriptors that a provider contributes, as a list.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

interface ActionDescriptorProvider {
    @NotNull
    List createActions();
}
