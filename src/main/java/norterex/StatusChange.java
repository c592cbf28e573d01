/*
 * Immutable value describing one file change: old path, new path, change kind and an optional
 * object id. Instances come only from the two static factories, one that requires an object id and
 * one that stores none. The factories, the constructor and the three non-null getters all reject
 * null with an exception whose message names the zero-based argument position. No equals or
 * hashCode is declared, so two instances with the same values are still different map keys.
 */
package norterex;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StatusChange {

    private final UnixPath oldFile;
    private final UnixPath newFile;
    private final ChangeType3 changeType;
    /**
     * Null only when the instance was built with the three-argument factory.
     */
    private final ObjectId objectId;


    /**
     * For changes that carry an object, such as added, removed or missing files; unlike the
     * constructor, this path rejects a null id.
     */
    public static StatusChange create(@NotNull UnixPath oldFile, @NotNull UnixPath newFile, @NotNull ChangeType3 changeType, @NotNull ObjectId objectId) {
        if (oldFile == null) {
            // The quoted digit is the argument's zero-based position, so a null newFile would
            // report "1".
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (newFile == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (changeType == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (objectId == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            return new StatusChange(oldFile, newFile, changeType, objectId);
        }
    }

    /**
     * For changes with no object, such as untracked files; getObjectId then returns null.
     */
    public static StatusChange create(@NotNull UnixPath oldFile, @NotNull UnixPath newFile, @NotNull ChangeType3 changeType) {
        if (oldFile == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (newFile == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (changeType == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            return new StatusChange(oldFile, newFile, changeType, null);
        }
    }


    /**
     * Repeats the path and type checks so no route can build an instance with those fields null,
     * while leaving objectId unchecked because null is a valid value here.
     */
    private StatusChange(@NotNull UnixPath oldFile, @NotNull UnixPath newFile, @NotNull ChangeType3 changeType, @Nullable ObjectId objectId) {
        if (oldFile == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (newFile == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (changeType == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            this.oldFile = oldFile;
            this.newFile = newFile;
            this.changeType = changeType;
            this.objectId = objectId;
        }
    }


    @NotNull
    public UnixPath getOldFile() {
        UnixPath oldFile = this.oldFile;
        if (oldFile == null) {
            // The field is final and checked at construction, so this branch only upholds the
            // non-null contract of the getter.
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return oldFile;
        }
    }

    @NotNull
    public UnixPath getNewFile() {
        UnixPath newFile = this.newFile;
        if (newFile == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return newFile;
        }
    }

    @NotNull
    public ChangeType3 getChangeType() {
        ChangeType3 changeType = this.changeType;
        if (changeType == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return changeType;
        }
    }

    /**
     * Callers must handle null for changes created without an object id.
     */
    @Nullable
    public ObjectId getObjectId() {
        return this.objectId;
    }
}
