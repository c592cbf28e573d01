/*
 * Tree filter that hides project nodes with untracked, ignored or skipped status unless the
 * matching view option is on. Every other status passes. It shares one ViewOptions with the
 * IgnoreAwareVisibility it creates.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class StateFilter extends RepositoryTreeSupport {
  /**
   * Construct a projects visiblity filter based on state.
   */
  public static StateFilter create(ChangeStatus2 changeStatus) {
    // Each filter gets its own ViewOptions, passed as both the settings and the options of the
    // visibility.
    ViewOptions options = new ViewOptions();
    return new StateFilter(options, changeStatus);
  }


  private StateFilter(ViewOptions options, ChangeStatus2 changeStatus) {
    super(options, new IgnoreAwareVisibility(options, changeStatus, options));
  }

  protected boolean accepts(@NotNull ProjectNode changes) {
    FileStatus6 state = changes.getFileStatus();
    if (state == FileStatus6.UNTRACKED) {
      return repository.isShowUnversioned();
    }
    if (state == FileStatus6.IGNORED) {
      return repository.isShowIgnored();
    }
    if (state == FileStatus6.SKIPPED) {
      return repository.isShowSkipped();
    }
    // other states are always visible
    return true;
  }

  @Override
  protected boolean acceptNode(@NotNull ManagedRepository entity) {
    // Nodes that are not ProjectNode instances throw ClassCastException here.
    return accepts((ProjectNode)entity);
  }
}
