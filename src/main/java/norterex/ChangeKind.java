/*
 * Five singleton change kinds compared by identity; each query method answers true for exactly one
 * kind, and the Undoable methods map canUndo to REMOVED and canRedo to EQUAL.
 */
package norterex;

public final class ChangeKind implements Undoable {

public static final ChangeKind EQUAL = new ChangeKind("equal");
public static final ChangeKind CHANGED = new ChangeKind("changed");
public static final ChangeKind ADDED = new ChangeKind("added");
public static final ChangeKind REMOVED = new ChangeKind("removed");
public static final ChangeKind CONFLICTED = new ChangeKind("conflicted");

private final String label;

/**
 * Private, so the five constants are the only instances and == comparison is enough.
 */
private ChangeKind(String label) {

  this.label = label;
}

@Override
public String toString() {

  return this.label;
}

@Override
public boolean isAdded() {

  return this == ADDED;
}

@Override
public boolean canUndo() {

  return this == REMOVED;
}

public boolean isChanged() {

  return this == CHANGED;
}

@Override
public boolean canRedo() {

  return this == EQUAL;
}

public boolean isConflicted() {

  return this == CONFLICTED;
}
}
