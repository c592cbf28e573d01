/*
 * Value wrapper for svn mergeinfo: a map from path to SVNMergeRangeList, copied into a TreeMap so
 * that paths stay sorted. parse reads the property text through SVNKit and toText writes it back.
 * mergeWith and subtract return new instances built by SVNKit's mergeinfo helpers. Equality is by
 * text form, and in the static helpers and subtract, null stands for no mergeinfo.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNMergeRangeList;
import org.tmatesoft.svn.core.internal.util.SVNMergeInfoUtil;

public class SvnProperties {

  public static SvnProperties parse(String mergeInfoString) {
    // Both null input and text that SVNKit cannot parse yield null.
    if (mergeInfoString == null) {
      return null;
    }
    try {
      final HashMap mergeInfo = new HashMap();
      final StringBuffer convertedPropertyValue = new StringBuffer(mergeInfoString);
      SVNMergeInfoUtil.parseMergeInfo(convertedPropertyValue, mergeInfo);
      return new SvnProperties(mergeInfo);
    } catch (SVNException e) {
      return null;
    }
  }

  /**
   * Null-aware union: if either side is null, the other is returned.
   */
  @Nullable
  public static SvnProperties merge(@Nullable SvnProperties svnProperties1, @Nullable SvnProperties svnProperties2) {
    if (svnProperties1 == null) {
      return svnProperties2;
    }
    return svnProperties1.mergeWith(svnProperties2);
  }

  private final Map ranges;

  public SvnProperties(Map mergeInfo) {
    ranges = new TreeMap(mergeInfo);
  }

  @Override
  public String toString() {
    return toText();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SvnProperties svnProperties = (SvnProperties) o;
    if (!toText().equals(svnProperties.toText())) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return ranges.hashCode();
  }

  public Map getRanges() {
    return Collections.unmodifiableMap(ranges);
  }

  @NotNull
  public String toText() {
    // Each path gives one line of the form path:ranges, in sorted path order. trim drops the last
    // newline, and an empty map gives an empty string.
    final StringBuilder mergeInfoBuf = new StringBuilder();
    for (final Iterator it = ranges.keySet().iterator(); it.hasNext(); ) {
      final String path = (String) it.next();
      final SVNMergeRangeList rangeList = (SVNMergeRangeList) ranges.get(path);
      mergeInfoBuf.append(path).append(":").append(rangeList.toString());
      mergeInfoBuf.append('\n');
    }
    return mergeInfoBuf.toString().trim();
  }

  @NotNull
  @SneakyThrows
  public SvnProperties mergeWith(@Nullable SvnProperties other) {
    if (other == null) {
      return this;
    }
    try {
      // The merge receives a copy of this map rather than the instance's own ranges. An
      // SVNException becomes a CommitParseException.
      final Map newMergeInfo = SVNMergeInfoUtil.mergeMergeInfos(new TreeMap(ranges), other.ranges);
      return new SvnProperties(newMergeInfo);
    } catch (SVNException e) {
      throw new CommitParseException(e);
    }
  }

  @Nullable
  public SvnProperties subtract(@Nullable SvnProperties other) {
    if (other == null) {
      return this;
    }
    // Removes the other instance's ranges from this one's. When nothing is left, the result is
    // null rather than an empty instance.
    final Map newMergeInfo = SVNMergeInfoUtil.removeMergeInfo(other.ranges, this.ranges);
    if (newMergeInfo.size() == 0) {
      return null;
    }
    return new SvnProperties(newMergeInfo);
  }

}
