/*
 * Tree node for a commit: load sets its name to the truncated commit message and its path value to
 * the commit author, and a details model is set separately.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class DetailsNode extends AbstractNode {

  private PersonInfo viewState;
  private String title;
  private SourcedPath detailsModel;

  public DetailsNode(@NotNull TextSource2 source, @NotNull ChainLink chainLink) {
    super(source, chainLink);
  }

  @Override
  public String getName() {
    return title;
  }

  @Override
  public PersonInfo getPath() {
    return viewState;
  }

  /**
   * Until load is called, getName and getPath return null.
   */
  public void load(@NotNull GitCommitInfo commitInfo) {
    title = LogRow.truncate(commitInfo.getMessage());
    viewState = commitInfo.getAuthor();
  }

  public SourcedPath getDetailsModel() {
    return detailsModel;
  }

  public void setDetailsModel(SourcedPath detailsModel) {
    this.detailsModel = detailsModel;
  }
}
