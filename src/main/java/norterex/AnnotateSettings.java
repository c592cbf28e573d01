/*
 * Declares the annotate settings as a final lockable item with no members of its own.
 */
package norterex;

public final class AnnotateSettings extends LockableItem {}
