/*
 * Dispatches events to listeners by dot-separated tags such as "repo.branch". register records a
 * set of tags for each listener. fire expands the given tags with every registered tag that is a
 * dotted ancestor or descendant of one of them. It then calls each listener whose tags meet that
 * expanded set, passing the set itself. Listeners are called in registration order, each at most
 * once per fire.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class PrefixEventBus {

  /**
   * Holds the registration order. tagSets holds each listener's tags, and a listener appears in
   * both collections or in neither.
   */
  private final List listeners = new ArrayList();
  private final Map tagSets = new HashMap();

  public void register(
      @NotNull SetEventListener listener, @NotNull String... tags) {
    if (listener == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (tags == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      // Registering the same listener again adds tags to its existing set rather than adding a
      // second entry, so it is still notified only once.
      Set set = (Set)this.tagSets.get(listener);
      if (set == null) {
        set = new HashSet();
        this.tagSets.put(listener, set);
        this.listeners.add(listener);
      }

      set.addAll(Arrays.asList(tags));
    }
  }

  public void fire(@NotNull String tag, @NotNull String... tags) {
    if (tag == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (tags == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      // One set collects the fired tags plus the related registered tags. The same instance is
      // handed to every listener.
      HashSet set = new HashSet();
      this.addRelatedTags(tag, set);
      String[] copy = tags;
      for (String otherTag : copy) {
        this.addRelatedTags(otherTag, set);
      }

      Collection listeners = this.listenersFor(set);

      Iterator iterator = listeners.iterator();

      while (iterator.hasNext()) {
        SetEventListener listener = (SetEventListener) iterator.next();
        listener.event(set);
      }

    }
  }

  /**
   * Adds tag plus every registered tag related to it by prefix in either direction. Firing "a.b"
   * adds a registered "a" (ancestor) and "a.b.c" (descendant), but not "a.bc" or the sibling
   * "a.x". The cost grows with the total number of registered tags.
   */
  private void addRelatedTags(String tag, Set set) {
    set.add(tag);

    Iterator setIterator = this.tagSets.values().iterator();

    while (setIterator.hasNext()) {
      Set sets = (Set) setIterator.next();
      Iterator valueIterator = sets.iterator();

      while (valueIterator.hasNext()) {
        String value = (String) valueIterator.next();
        if (this.isSubTag(tag, value)) {
          set.add(value);
        } else if (this.isSubTag(value, tag)) {
          set.add(value);
        }
      }
    }

  }

  /**
   * True only when tag continues prefix with a '.' right after it. ("a", "a.b") is true, while
   * ("a", "ab") and ("a", "a") are false. The dot check rules out tags that merely share leading
   * characters.
   */
  private boolean isSubTag(String prefix, String tag) {
    int length = prefix.length();
    if (tag.length() <= length) {
      return false;
    } else if (tag.charAt(length) != '.') {
      return false;
    } else {
      return tag.startsWith(prefix);
    }
  }

  /**
   * Collects the listeners with at least one tag in set, in registration order. The break stops at
   * the first match, so no listener is added twice.
   */
  private Collection listenersFor(Set set) {
    Collection collection = new ArrayList(this.listeners.size());

    Iterator listenerIterator = this.listeners.iterator();

    while (listenerIterator.hasNext()) {
      SetEventListener listener = (SetEventListener) listenerIterator.next();
      Set tags = (Set) this.tagSets.get(listener);

      Iterator tagIterator = tags.iterator();

      while (tagIterator.hasNext()) {
        String tag = (String) tagIterator.next();
        if (set.contains(tag)) {
          collection.add(listener);
          break;
        }
      }
    }

    return collection;
  }
}
