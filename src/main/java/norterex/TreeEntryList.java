/*
 * Keeps GitAttributesFile sections in insertion order, and getFiles returns the live list.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public class TreeEntryList extends AttributeSource {
  private final List entries = new ArrayList();

  @Override
  public List getFiles() {
    return entries;
  }

  @Override
  public void addFile(Section section) {
    // Each new name must pass isAncestor against the last added name; only GitAttributesFile
    // sections are accepted, and others throw IllegalArgumentException.
    Diagnostics.assertTrue(entries.size() == 0 || PathUtils3.isAncestor(section.getName(), ((GitAttributesFile)entries.get(entries.size() - 1)).getName(), true));
    GitAttributesFile entry = castEntry(section);
    entries.add(entry);
  }

  private GitAttributesFile castEntry(Section section) {
    if (! (section instanceof GitAttributesFile))
      throw new IllegalArgumentException("Bad argument type");

    return (GitAttributesFile)section;
  }
}
