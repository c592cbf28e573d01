/*
 * Describes a push outcome through its ref updates, ref names, messages and a summary text.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface PushResult {
  Map getRefUpdates();

  Set getRefNames();

  List getMessages();

  String getSummary();
}
