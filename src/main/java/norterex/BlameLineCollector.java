/*
 * Annotation callback that appends one AttributeResult per reported line to the list it was given,
 * in callback order.
 */
package norterex;

import java.util.List;

final class BlameLineCollector implements AnnotateLineHandler
{
  final List <AttributeResult> lines;

  BlameLineCollector( List <AttributeResult> lines )
  {
    this.lines = lines;
  }

  @Override
  public void onLine( int srcRev, UnixPath srcFile, String line )
  {
    lines.add( new AttributeResult( srcRev, srcFile, line ) );
  }
}
