/*
 * UI-thread result that calls runInEdt on each collected result in list order with the same dialog
 * parent; every list element must be an EdtResult.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class OpenCommitsResult implements EdtResult
{
  final List results;
  final OpenCommitsOperation owner;


  OpenCommitsResult( OpenCommitsOperation owner, List results )
  {
    this.owner = owner;
    this.results = results;
  }


  @Override
  public void runInEdt( final @NotNull DialogParent parentVisual )
  {
    for ( Object result1 : results )
    {
      EdtResult result = (EdtResult)result1;
      result.runInEdt( parentVisual );
    }
  }
}
