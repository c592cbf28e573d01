/*
 * Collects merged revisions per path under a root and turns them into SvnProperties. add and
 * addRange record ranges keyed by "/" plus the root-joined path. build reverses each path's range
 * list, collapses it through MergeInfoCalculator and wraps the result.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNMergeRangeList;

public class SvnPropertiesBuilder {

  private final String root;
  private Map ranges;

  public SvnPropertiesBuilder(@NotNull String root) {
    this.root = root;
    this.ranges = new HashMap();
  }

  public SvnPropertiesBuilder add(String path, long revision) {
    return addRange(path, revision, revision);
  }

  @NotNull
  public SvnPropertiesBuilder addRange(String path, long start, long end) {
    path = "/" + PathUtils3.joinPaths(root, path);
    final SVNMergeRangeList rangeList = (SVNMergeRangeList) ranges.get(path);
    if (rangeList == null) {
      // The start is stored one lower because an svn merge range excludes its start: add(p, 7)
      // stores 6-7, which covers revision 7 alone. The true flag marks the range inheritable.
      final SVNMergeRangeList range = new SVNMergeRangeList(start - 1, end, true);
      ranges.put(path, range);
    } else {
      rangeList.pushRange(start - 1, end, true);
    }
    return this;
  }

  @Nullable
  public SvnProperties build() {
    if (ranges.size() == 0) {
      return null;
    }
    // build replaces the field with the processed map, so calling build again processes those
    // lists a second time.
    ranges = reverseRanges(ranges);
    ranges = normalizeRanges(ranges);
    return new SvnProperties(ranges);
  }

  @NotNull
  private static Map reverseRanges(@NotNull Map availableMergeInfo) {
    for (Iterator it = availableMergeInfo.entrySet().iterator(); it.hasNext(); ) {
      final Map.Entry entry = (Map.Entry) it.next();
      final SVNMergeRangeList rangeList = (SVNMergeRangeList) entry.getValue();
      final List segments = rangeList.getRangesAsList();
      Collections.reverse(segments);
      entry.setValue(SVNMergeRangeList.fromCollection(segments));
    }
    return availableMergeInfo;
  }

  @NotNull
  private Map normalizeRanges(@NotNull Map availableMergeInfo) {
    for (Iterator it = availableMergeInfo.entrySet().iterator(); it.hasNext(); ) {
      final Map.Entry entry = (Map.Entry) it.next();
      final SVNMergeRangeList rangeList = (SVNMergeRangeList) entry.getValue();
      entry.setValue(MergeInfoCalculator.collapseMergeRanges(rangeList, null));
    }
    return availableMergeInfo;
  }
}
