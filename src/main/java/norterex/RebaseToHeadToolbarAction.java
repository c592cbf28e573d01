/*
 * Toolbar action for a node whose head is known and whose details are present and collapsed. It
 * asks in a checkbox dialog whether to rebase the details' commit onto HEAD, and on confirmation
 * it runs the rebase through RebaseToHeadTask. The question, description and label are rebuilt on
 * each call from the graph's currently selected ref, and they fall back to plain HEAD when no ref
 * is selected. The repository and settings fields stay package-visible so that task can reach
 * them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RebaseToHeadToolbarAction extends RebaseToolbarAction
  {
  final ViewActionContext repository;
  private final CommitGraphView refs;
  final BranchCallback settings;

  public RebaseToHeadToolbarAction(@NotNull ViewActionContext repository, @NotNull CommitGraphView refs, @NotNull BranchCallback settings)
    {
    // Created with the flag false and no icons, unlike the log rebase action.
    super(false,repository,null,null,null,null,settings);
    this.repository= repository;
    this.refs= refs;
    this.settings= settings;
    }

  protected boolean isRebasable(@NotNull RepositoryNode root)
    {
    ItemDetails details= root.getDetails(false);
    return root.getHead() != null && details != null && !details.isExpanded();
    }

  protected void rebaseOntoHead(@NotNull GitRepoSnapshot branch, @NotNull RepositoryNode root)
    {
    ItemDetails details= Assertions.checkNotNull(root.getDetails(false));
    TextSource2 commit=details.getCommit();
    // If the details carry no commit, no dialog is shown.
    if(commit == null)
      return;
    DialogParent parent=repository.getDialogParent();
    // The texts are computed now, so the dialog reflects the ref selected at this moment.
    CheckboxDialog dialog=new CheckboxDialog("Rebase to HEAD",refresh(),getDescription(),"Rebase to HEAD",false,null,parent);
    dialog.showAndRunOnConfirm(new RebaseToHeadTask(this,commit,branch,parent));
    }

  @Override
  public void onShow(@NotNull RepoView event)
    {
    super.onShow(event);
    setTitle(DialogStrings.appendEllipsis(getLabel()));
    }

  private String refresh()
    {
    BranchName selectedRef= refs.getSelectedRef();
    StringBuilder builder=new StringBuilder();
    // With ref feature selected this yields Should commits be rebased to branch 'feature'?, and
    // with none it yields Should commits be rebased to HEAD?
    builder.append("Should commits be rebased to ");
    if(selectedRef != null)
      {
      builder.append("branch '");
      builder.append(selectedRef.getTitle());
      builder.append('\'');
      }
    else
      builder.append("HEAD");
    builder.append("?");
    return builder.toString();
    }

  private String getDescription()
    {
    BranchName selectedRef= refs.getSelectedRef();
    StringBuilder builder=new StringBuilder();
    builder.append("This will apply commits up to the selected one to the ");
    if(selectedRef != null)
      {
      builder.append("working tree branch '");
      builder.append(selectedRef.getTitle());
      builder.append("' (HEAD)");
      }
    else
      builder.append("HEAD");
    builder.append(", just like a sequence of cherry-pick && commit would do.");
    return builder.toString();
    }

  final String getLabel()
    {
    BranchName selectedRef= refs.getSelectedRef();
    StringBuilder builder=new StringBuilder();
    builder.append("Rebase to HEAD");
    if(selectedRef != null)
      {
      String name= selectedRef.getTitle();
      // A selected ref titled HEAD adds nothing, so the label stays Rebase to HEAD, while ref dev
      // gives Rebase to HEAD (dev).
      if(!"HEAD".equals(name))
        builder.append(" (").append(name).append(')');
      }
    return builder.toString();
    }

  @Override
  protected boolean isRebaseApplicable(@NotNull RepoView event)
    {
    return isRebasable((RepositoryNode)event);
    }

  @Override
  protected void applyRebase(@NotNull GitRepoSnapshot branch, @NotNull RepoView event)
    {
    rebaseOntoHead(branch,(RepositoryNode)event);
    }
  }
