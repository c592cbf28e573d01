/*
 * The target list in the create panel, which shows each target as "owner/branch".
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class TargetPicker extends ObjectListField {
  final CreatePullRequestPanel owner;  

  TargetPicker(CreatePullRequestPanel owner, String label, Composite parent) {
    super(label, parent);
    this.owner = owner;
  }

  @NotNull
  protected String formatTarget(@NotNull RepoRevisionKey link) {
    BitbucketRepositoryId repo = (BitbucketRepositoryId)link.getRepo();
    return repo.requireOwner()+"/"+link.getRevision().getTitle();
  }

  @NotNull @Override protected String toLabel(@NotNull Object element) {
    return formatTarget((RepoRevisionKey)element);
  }
}
