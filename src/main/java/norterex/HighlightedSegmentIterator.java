/*
 * Wraps an untyped iterator of SplitBlock elements and turns each one into a triple: the block,
 * its child SplitNode, and that child's right node.
 */
package norterex;

import java.util.Iterator;

final class HighlightedSegmentIterator implements Iterator<DiffNode[]> {

private final Iterator iterator;

public HighlightedSegmentIterator(Iterable iterable) {

  this.iterator = iterable.iterator();
}

@Override
public boolean hasNext() {

  return this.iterator.hasNext();
}

@Override
public DiffNode[] next() {

  // An element that is not a SplitBlock throws ClassCastException here.
  SplitBlock lineSyntaxHighlighter = (SplitBlock)this.iterator.next();
  SplitNode node = lineSyntaxHighlighter.getChild();
  return new DiffNode[]{
      lineSyntaxHighlighter, node, node.getRight()};
  }

@Override
public void remove() {

  throw new UnsupportedOperationException();
}
}
