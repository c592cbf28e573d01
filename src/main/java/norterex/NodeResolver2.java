/*
 * A final PositionIndex subtype that declares no members of its own.
 */
package norterex;

public final class NodeResolver2 extends PositionIndex {}
