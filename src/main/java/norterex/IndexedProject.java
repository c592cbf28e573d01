/*
 * Adapts a ProjectPanel to the missing-repository action contract. Availability, the selected
 * items, the idle state and the icon all come from getPanel(). removeMissing selects the given
 * repositories in the panel. Every instance takes a serial index from a static counter and creates
 * its own RepositoryContext3 bound to the main view target.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class IndexedProject extends MissingRepositoryAction {

    /**
     * Shared by all instances; each constructor run reads it and then increments it.
     */
    private static int instanceCount = 0;

    /**
     * The first instance gets 0, the next gets 1, and so on; the value never changes afterwards.
     */
    private final int index = IndexedProject.instanceCount++;
    private final RepositoryContext3 context;

    @NotNull
    public abstract ProjectPanel getPanel();

    protected IndexedProject(@NotNull RepositoryServices2 services) {
        super(services.getFrameContext().getFrameManager(), "project", ViewTarget.main);
        // Passes this while the object is still being constructed, before any subclass fields are
        // set.
        this.context = new RepositoryContext3(this, services, ViewTarget.main);
    }

    @Override
    public boolean isAvailable() {
        // Tied to the panel's autoMerge flag, which is fixed when the panel is constructed.
        return this.getPanel().isAutoMerge();
    }

    @Override
    @NotNull
    public final Set getMissingRepositories() {
        // Turns a null selection from the panel into an IllegalStateException so that the @NotNull
        // result holds.
        Set result = this.getPanel().getSelectedItems();
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return result;
        }
    }

    @Override
    public final void removeMissing(@NotNull Set repositories) {
        // Selects the given repositories in the panel instead of removing them from anything.
        this.getPanel().select(repositories);
    }

    @Override
    public final boolean isIdle() {
        return this.getPanel().isIdle();
    }

    @Override
    public final CommandStatus getIcon() {
        return this.getPanel().getLayout();
    }

    @Override
    public final String toString() {
        // Appends the serial number to the base text, for example "... (index=2)" for the third
        // instance.
        return super.toString() + " (index=" + this.index + ")";
    }

    public void setActive(boolean state) {
        super.closeOrExit(state);
    }

    public int getIndex() {
        return this.index;
    }

    public RepositoryContext3 getContext() {
        return this.context;
    }

}
