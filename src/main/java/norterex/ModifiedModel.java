package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Model node that only knows whether its repository is modified.
 */
public final class ModifiedModel extends ModelNode {
    private final boolean modified;

    /**
     * Holds only a flag and no file states, for repositories whose detail is not needed.
     */
    public ModifiedModel(@NotNull ModelKey key, boolean modified){
        super(key);
        this.modified = modified;
    }

    @Override
    public String toString(){
        return getKey() + "(modified=" + modified + ")";
    }

    public boolean isModified() {
        return modified;
    }
}
