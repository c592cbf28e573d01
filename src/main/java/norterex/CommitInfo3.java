/*
 * Holds a fixed set of commit values given at construction and returns them through the
 * CommitAnchor getters. The constructor rejects null for each object argument except author, with
 * an IllegalArgumentException naming the parameter's index. Each getter copies one field into a
 * local and throws IllegalStateException if it is null. Getters and fields are paired by position,
 * not by name: for example getMessage returns the hash argument and getDescription returns the
 * name argument.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class CommitInfo3 extends CommitAnchor {

    /**
     * author is not null-checked in the constructor, so it can be null; getAnchorTarget then
     * throws IllegalStateException.
     */
    private final CommitKey author;
    private final long size;
    private final long offset;
    private final PullRequestBase tree;
    private final ActivityKind parent;
    private final Date date;
    private final String message;
    private final String name;
    private final String hash;

    public CommitInfo3(CommitKey author, long size, long offset, @NotNull PullRequestBase tree, @NotNull ActivityKind parent, @NotNull Date date,
            @NotNull String message,
            @NotNull String name,
            @NotNull String hash) {
        // CommitAnchor's constructor takes no arguments, so it runs before the argument checks.
        super();
        // The index in the message counts parameters from zero (author 0, size 1, offset 2), so
        // tree reports "3" and hash reports "8".
        if (tree == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (date == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        }
        if (message == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        }
        if (name == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
        }
        if (hash == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
        }
        this.author = author;
        this.size = size;
        this.offset = offset;
        this.tree = tree;
        this.parent = parent;
        this.date = date;
        this.message = message;
        this.name = name;
        this.hash = hash;
    }

    /**
     * The number of the pull request in its repository.
     */
    public long getNumber() {
        // Returns the offset argument, the third constructor parameter.
        return offset;
    }

    @Override
    @NotNull
    public PullRequestBase getCommitRef() {
        // tree is final and was rejected if null in the constructor, so this branch cannot throw;
        // it only enforces the @NotNull return contract.
        PullRequestBase tree = this.tree;
        if (tree == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return tree;
        }
    }

    @Override
    @NotNull
    public ActivityKind getRemote() {
        ActivityKind parent = this.parent;
        if (parent == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return parent;
        }
    }

    @Override
    @NotNull
    public CommitKey getAnchorTarget() {
        // This is the getter here that can throw, because a null author is accepted at
        // construction.
        CommitKey author = this.author;
        if (author == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return author;
        }
    }

    @Override
    @NotNull
    public String getDescription() {
        // getDescription returns the name argument.
        String name = this.name;
        if (name == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return name;
        }
    }

    @Override
    @NotNull
    public String getRevisionName() {
        // getRevisionName returns the message argument.
        String message = this.message;
        if (message == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return message;
        }
    }

    @Override
    @NotNull
    public Date getTimestamp() {
        Date date = this.date;
        if (date == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return date;
        }
    }

    @Override
    @NotNull
    public String getMessage() {
        // getMessage returns the hash argument, not the message argument.
        String hash = this.hash;
        if (hash == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return hash;
        }
    }
}
