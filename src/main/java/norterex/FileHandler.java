package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Callbacks for file objects.
 */
public interface FileHandler {

  /**
   * Handles an added file object.
   * 
   * @param _parent the file object
   */
  public void handleAdd(@NotNull Object _parent);


  /**
   * Handles a removed file object.
   * 
   * @param _parent the file object
   */
  public void handleRemove(@NotNull Object _parent);


  /**
   * Handles an updated file object.
   * 
   * @param _parent the file object
   */
  public void handleUpdate(@NotNull Object _parent);




  // External methods


  /**
   * Resolves the object of a file.
   * 
   * @param _root the file
   * @param _fx an optional object
   * 
   * @return the resolved object
   */
  @NotNull
  public Object resolve(@NotNull File _root, @Nullable Object _fx);

} // FileHandler
