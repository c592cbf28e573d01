/*
 * Defines four depth constants, each with a private rank from 0 (EMPTY) to 3 (INFINITY), that the
 * static helpers compare. isAtLeast and isGreaterThan compare the ranks of two levels, and max
 * returns the one with the higher rank.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

/**
  Specifies how much of a directory/project tree is visible/affected.
 */
public class DepthLevel extends NamedConstant  {
	public static final DepthLevel EMPTY = new DepthLevel("empty", 0);
	public static final DepthLevel FILES = new DepthLevel("files", 1);
	public static final DepthLevel IMMEDIATES = new DepthLevel("immediates", 2);
	public static final DepthLevel INFINITY = new DepthLevel("infinity", 3);
	public static final List VALUES = Collections.unmodifiableList(
		Arrays.asList(EMPTY, FILES, IMMEDIATES, INFINITY));
	
	public static boolean isAtLeast(DepthLevel level1, DepthLevel level2) {
		return level1.rank >= level2.rank;
	}
	
	public static boolean isGreaterThan(DepthLevel level1, DepthLevel level2) {
		return level1.rank > level2.rank;
	}
	
	@Contract("null, null -> null; _, _ -> !null")
	@Nullable
	public static DepthLevel max(
			@Nullable DepthLevel level1,
			@Nullable DepthLevel level2) {
		// A null argument yields the other one, so two nulls yield null as the contract states. On
		// equal ranks level1 is returned; max(FILES, INFINITY) returns INFINITY because 1 < 3.
		if (level1 == null) {
			return level2;
		}
		if (level2 == null) {
			return level1;
		}
		return isAtLeast(level1, level2) ? level1 : level2;
	}
	
	private DepthLevel(String name, int rank) {
		super(name);
		this.rank = rank;
	}
	
	private final int rank;
}
