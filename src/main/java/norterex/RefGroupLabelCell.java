/*
 * Table cell that draws an "N refs" badge for a set of label groups and writes their tooltip. N is
 * the sum of the group weights, counted once at construction. The tooltip sorts ref names into
 * branches and tags by isMarker, sorts each list and cuts it short after a fixed count. For tags,
 * it first merges runs of numbered names into one line.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.Nullable;

class RefGroupLabelCell extends GraphPart {
	private final int lane;
	private final Color backgroundColor;
	private final Color foregroundColor;
	private final PaintState paintState;
	private final List groups;

	private final int totalRefs;

	public RefGroupLabelCell(List list, int i, Color color, Color color0, PaintState source, CommitGraphNode node) {
		super(node, 2147483647);
		this.groups = list;
		this.lane = i;
		this.backgroundColor = color;
		this.foregroundColor = color0;
		this.paintState = source;

		int count = 0;

		LabelInfo group;
		// The loop's update adds each group's weight after the group is fetched; an empty list
		// gives 0, shown as "0 refs".
		for (Iterator iterator = list.iterator(); iterator.hasNext(); count += group.getWeight()) {
			group = (LabelInfo)iterator.next();
		}

		this.totalRefs = count;
	}

	@Override
	public int paint(int x, int y,
					 int laneWidth, boolean selected,
					 PaintState scheme,
					 GC gc,
					 boolean focused) {
		this.setPosition(x, laneWidth);
		int badgeWidth = TextBadge.drawLabel(this.lane, y, laneWidth, gc, this.totalRefs + " refs", false, this.backgroundColor, this.foregroundColor, UiThread.getEventQueue().getColor(RgbColor.GRAY), this.paintState, null, focused, 2147483647);
		// The badge width from drawLabel is stored and returned so the caller can place what
		// follows.
		this.setWidth(badgeWidth);
		return badgeWidth;
	}

	public List getGroups() {
		return this.groups;
	}

	public void writeTooltip(TextAttributes attributes) {
		List branches = new ArrayList();
		List tags = new ArrayList();
		Iterator groupIterator = this.groups.iterator();

		while(groupIterator.hasNext()) {
			LabelInfo group = (LabelInfo)groupIterator.next();
			Iterator entryIterator = group.iterator();

			while(entryIterator.hasNext()) {
				BlockSplit pair = (BlockSplit)entryIterator.next();
				(((ColorSource)pair.getFirst()).isMarker() ? tags : branches).add(((ColorSource)pair.getFirst()).getName());
			}
		}

		int remaining;
		if (branches.size() > 0) {
			attributes.setBold(true);
			// Only the heading is bold; bold is switched off before the names are written.
			attributes.setLinkData("Branches:");
			attributes.setBold(false);
			branches.sort(Comparisons.comparator);
			remaining = 20;
			Iterator branchIterator = branches.iterator();

			while(branchIterator.hasNext()) {
				String branch = (String)branchIterator.next();
				attributes.ensureTrailingNewlines(1);
				// The counter is checked before it is decremented against zero, so 21 names are
				// shown. A 22nd name is replaced by "...", each on its own line.
				if (remaining-- < 0) {
					attributes.setLinkData("...");
					break;
				}

				attributes.setLinkData(branch);
			}
		}

		if (tags.size() > 0) {
			// A blank line separates the two sections only when a branch section was written.
			if (branches.size() > 0) {
				attributes.ensureTrailingNewlines(2);
			}

			attributes.setBold(true);
			attributes.setLinkData("Tags:");
			attributes.setBold(false);
			tags.sort(Comparisons.comparator);
			// Runs are found only among neighbours in the sorted list, so merging must follow the
			// sort.
			this.groupConsecutiveTags(tags, "tags");
			remaining = 20;
			Iterator tagIterator = tags.iterator();

			while(tagIterator.hasNext()) {
				String tag = (String)tagIterator.next();
				attributes.ensureTrailingNewlines(1);
				if (remaining-- < 0) {
					attributes.setLinkData("...");
					// Returning here ends the method just as a break would, since the tag section
					// comes last.
					return;
				}

				attributes.setLinkData(tag);
			}
		}

	}

	// Collapses runs of at least three consecutively numbered names into a single entry.
	private void groupConsecutiveTags(List names, String label) {
		String prefix = null;
		int runStart = 0;
		int firstNumber = 0;
		int nextNumber = 0;

		for(int index = 0; index < names.size(); ++index) {
			String name = (String)names.get(index);
			// A run ends at the first name that is not prefix plus the next expected number; that
			// name may then start a new run.
			if (prefix != null) {
				if ((prefix + nextNumber).equals(name)) {
					++nextNumber;
					continue;
				}

				// The list shrinks by the returned amount, so index moves back to point at the
				// current name again. For example, [rc1, rc2, rc3, x] becomes [rc1 ... rc3 (3
				// tags), x], index goes from 3 to 1, and x is then parsed.
				index -= this.collapseTagRun(prefix, runStart, firstNumber, nextNumber, names, label);
				prefix = null;
			}

			BlockSplit split = this.parseTrailingNumber(name);
			if (split != null) {
				prefix = (String)split.getFirst();
				runStart = index;
				nextNumber = firstNumber = (Integer)split.getSecond();
				++nextNumber;
			}
		}

		// Merges a run that is still open when the list ends.
		if (prefix != null) {
			this.collapseTagRun(prefix, runStart, firstNumber, nextNumber, names, label);
		}

	}

	@Nullable
	private BlockSplit parseTrailingNumber(String name) {
		int index = name.length();
		// Scans from the end over digits and splits at the last non-digit. "rel-12" gives ("rel-",
		// 12).
		while (index-- > 0) {
			char c = name.charAt(index);
			if (c >= '0' && c <= '9') {
				continue;
			}
			String digits = name.substring(index + 1);
			// No trailing digits, or a one-character prefix such as "v1", gives null. A name made
			// only of digits leaves the loop and also gives null.
			if (digits.length() != 0 && index != 0) {
				try {
					String prefix = name.substring(0, index + 1);
					int number = Integer.parseInt(digits);
					// The round-trip check rejects leading zeros, such as "rc01". Digits too large
					// for an int raise NumberFormatException and also give null.
					if (!(prefix + number).equals(name)) {
						return null;
					}
					return new BlockSplit(prefix, number);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			return null;
		}
		return null;
	}

	private int collapseTagRun(String prefix, int runStart, int firstNumber, int nextNumber, List names, String label) {
		// Runs shorter than three are left unchanged and return 0. Longer runs are replaced at
		// runStart by one summary entry, and the method returns how many entries the list lost.
		int count = nextNumber - firstNumber;
		if (count < 3) {
			return 0;
		} else {
			for(int i = 0; i < count; ++i) {
				names.remove(runStart);
			}

			names.add(runStart, prefix + firstNumber + " ... " + prefix + (nextNumber - 1) + " (" + count + " " + label + ")");
			return count - 1;
		}
	}
}
