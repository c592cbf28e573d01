/*
 * Runs a GlobFilter over an ordered list of Sections, which subclasses keep through getFiles and
 * addFile, and looks files up by name. query wraps the walk in enterChildren and leaveChildren and
 * visits the accepted files front to back or back to front. It hands each file to queryFile, which
 * wraps that file's rules in enterTree and leaveTree and offers each rule to acceptsPattern. A
 * file with a declined rule ends the whole query, so no later file is visited.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class AttributeSource {
  public abstract List<Section> getFiles();

  public abstract void addFile(Section section);

  /**
   * Without an explicit order, singleton filters walk the files from last to first.
   */
  public void query(GlobFilter filter) {
    query(filter, filter.isSingleton());
  }

  public void query(GlobFilter filter, boolean reversed) {
    Diagnostics.getLogger().debug("Attributes query started");
    filter.enterChildren(this);
    List<Section> files = getFiles();
    if (!reversed) {
      for (Section f : files) {
        if (!filter.accepts(f)) continue;
        if (queryFile(filter, f, reversed)) {
          break;
        }
      }
    } else {
      for (int i = files.size() - 1; i >= 0; i--) {
        Section f = files.get(i);
        if (!filter.accepts(f)) continue;

        if (queryFile(filter, f, reversed)) {
          break;
        }
      }
    }
    filter.leaveChildren(this);
    Diagnostics.getLogger().debug("Attributes query ended");
  }

  /**
   * Scans from the last file back, so when several files match the name, the one added latest
   * wins; returns null when nothing matches.
   */
  @Nullable
  public Section findFile(String name) {
    List<Section> files = getFiles();
    int n = files.size();
    if (n == 0) return null;
    for (int i = n - 1; i >= 0; i--) {
      Section f = files.get(i);
      if (PathUtils3.matchesSegments(name, f.getName(), false)) return f;
    }
    return null;
  }

  /**
   * Drops only the final file, and only when its name equals attributesFile exactly; the removal
   * goes through the list getFiles returns, so that list must be modifiable.
   */
  public void removeLastIfNamed(String attributesFile) {
    final List<Section> files = getFiles();
    final int n = files.size();
    if (n < 1) return;
    if (files.get(n-1).getName().equals(attributesFile))
      files.remove(n - 1);
  }

  // Returns true once the filter declines a rule, which stops the query.
  protected boolean queryFile(GlobFilter filter, Section ignoreFile, boolean reversed) {
    boolean found = false;
    filter.enterTree(ignoreFile);
    String gp = filter.getPath();
    // An attributes file with a known query path answers from its rule index, which narrows the
    // rules by that path and already applies the requested order.
    if (gp != null && ignoreFile instanceof GitAttributesFile) {
      for (IgnoreFileBase f : ((GitAttributesFile)ignoreFile).matchRules(gp, reversed)) {
        if (!filter.acceptsPattern(ignoreFile, f)) {
          found = true;
          break;
        }
      }
    } else {
        List<IgnoreFileBase> ruleList = ignoreFile.getEntries();
        if (!reversed) {
          for (IgnoreFileBase r : ruleList) {
            if (!filter.acceptsPattern(ignoreFile, r)) {
              found = true;
              break;
            }
          }
        } else {
          for (int k = ruleList.size() - 1; k >= 0; k--) {
            IgnoreFileBase r2 = ruleList.get(k);
            if (!filter.acceptsPattern(ignoreFile, r2)) {
              found = true;
              break;
            }
          }
        }
    }
    filter.leaveTree(ignoreFile);
    return found;
  }
}
