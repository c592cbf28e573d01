package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GroupSameSubjectTask extends UiAction {
  final AcceleratorTable callback;
  final RewriteHistoryDialog owner;

  GroupSameSubjectTask(RewriteHistoryDialog owner, String name, AcceleratorTable callback) {
    super(name);
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  protected void executeAction() {
    List selection = new ArrayList();
    Map map = new HashMap();

    for(int index = 0; index < owner.todoList.size(); ) {
      CommitGroup group = (CommitGroup)owner.todoList.get(index);
      String string = CommitSelections.normalizeSubject(group.getKey());
      CommitGroup existing = (CommitGroup)map.get(string);
      if (existing == null) {
        map.put(string, group);
        ++index;
      } else {
        // the earlier entry is removed, so index already points to the next entry
        List values = new ArrayList(2);
        // The current entry goes first, so its commits come before the earlier entry's commits in
        // the merged group.
        values.add(group);
        values.add(existing);
        CommitGroup newValue = new CommitGroup(values, string);
        owner.todoList.remove(index);
        owner.todoList.add(index, newValue);
        owner.todoList.remove(existing);
        map.put(string, newValue);
        // With three matches A, B, C: B merges with A into AB, then C with AB into CAB, which
        // replaces AB in the selection.
        selection.removeAll(values);
        selection.add(newValue);
      }
    }

    owner.selectAutoSquashable(selection, callback);
    owner.refreshSquashMarks(callback);
  }
}
