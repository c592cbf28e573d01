/*
 * Filters attribute sections down to those that govern one file, and feeds that file's matching
 * tokens to a Visitor. The constructor splits the given path: its parent goes to GlobFilter and
 * its last segment is kept as fileName. enterTree recomputes the file's path from the section's
 * name and the inherited basePath, and acceptsPattern tests patterns against that path.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PathFilter4 extends GlobFilter {
	private final String fileName;
	private final Visitor collector;
	private String resolvedPath;
	private String relativePath;

	public static PathFilter4 create(@NotNull final String basePath, @NotNull final Visitor collector) {
		return new PathFilter4(basePath, collector);
	}

	private PathFilter4(@NotNull String basePath, @NotNull final Visitor collector) {
		super(PathUtils3.getParentPath(basePath));

		this.fileName = PathUtils3.getLastSegment(basePath);
		this.resolvedPath = basePath;
		this.resolvedPath = this.basePath;
		this.collector = collector;
	}

	public boolean accepts(final Section x) {
		return PathUtils3.isAncestor(this.basePath, x.getName(), false);
	}

	/**
	 * Returns true in every case; its only effect is visiting the tokens of matching patterns.
	 * Directory-only patterns are passed over while the collector is not done. The cast requires
	 * attributes to be an IgnoreEntry.
	 */
	public boolean acceptsPattern(final Section x, final IgnoreFileBase attributes) {
		final PathPattern2 pattern = attributes.getPattern();
		if(pattern == null) {
			return true;
		} else if(pattern.matchesAll()) {
			return true;
		} else if(pattern.isDirectoryOnly() && !this.collector.isDone()) {
			return true;
		} else {
			if(pattern.matches(this.relativePath)) {
				for(final Option option : (List<Option>) ((IgnoreEntry) attributes).getTokens()) {
					this.collector.visit(option);
				}
			}

			return true;
		}
	}

	public void enterTree(final Section x) {
		this.resolvedPath = PathUtils3.relativize(x.getName(), this.basePath);
		// When relativize returns null but the section is the base path itself, the file sits
		// directly in that section, so its relative directory is empty.
		if(this.resolvedPath == null && this.basePath.equals(x.getName())) {
			this.resolvedPath = "";
		}

		Diagnostics.requireNotNull((Object)this.resolvedPath);
		// relativePath stays null until this runs, so enterTree must be called before
		// acceptsPattern tries to match.
		this.relativePath = PathUtils3.joinPaths(this.resolvedPath, this.fileName);
	}

	public void leaveTree(final Section x) {
	}

	public void enterChildren(final AttributeSource x) {
	}

	public void leaveChildren(final AttributeSource x) {
	}

	public boolean isSingleton() {
		return true;
	}

	public String getPath() {
		return this.relativePath;
	}
}
