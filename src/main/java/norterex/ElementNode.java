/*
 * Named settings node that collects child nodes and text content. The child list and the text
 * buffer are each created on the first addChild or appendText, so a node with neither holds no
 * list or buffer.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class ElementNode implements SettingsNode {
  private String name;
  private List children;
  private StringBuffer text;

  protected ElementNode(String name) {
    if (name == null)
      throw new NullPointerException();

    this.name = name;
  }

  @Override
  public final String getName() {
    return name;
  }

  @Override
  public final boolean hasChildren() {
    // True once any child has been added, since the list exists only after addChild.
    return children != null;
  }

  @Override
  public final void addChild(SettingsNode node) {
    if (node == null)
      throw new NullPointerException();

    if (children == null)
      children = new ArrayList();

    children.add(node);
  }

  @Override
  public final void appendText(String str) {
    if (text == null)
      text = new StringBuffer();

    text.append(str);
  }

  @Override
  public final Iterator childIterator() {
    if (children == null)
      return Collections.EMPTY_LIST.iterator();
    else
      return children.iterator();
  }

  @Override
  @Nullable
  public final String getText() {
    if (text == null)
      return null;

    // Text made only of whitespace, for example "  \n", trims to an empty string and yields null.
    String str = text.toString().trim();

    return (str.length() > 0) ? str : null;
  }
}
