/*
 * Supplies SWT with image data per zoom level, using the standard image below 150% and a
 * double-resolution variant above it.
 */
package norterex;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageDataProvider;

class ScaledImageDataProvider implements ImageDataProvider {
  private ImageData retinaImage;
  final ImageData standardImage;
  final String baseName;
  final EventQueue imageLoader;

  ScaledImageDataProvider(EventQueue imageLoader, ImageData standardImage, String baseName) {
    this.imageLoader = imageLoader;
    this.standardImage = standardImage;
    this.baseName = baseName;
  }

  public ImageData getImageData(int i) {
    // zoom levels from 150% on use the double-resolution image, loaded lazily
    if (i < 150) {
      return this.standardImage;
    } else {
      if (this.retinaImage == null) {
        // The variant is read once from baseName + "-2.png" and cached; for example, zoom 200 with
        // base "icon" reads "icon-2.png" on the first call only.
        this.retinaImage = this.imageLoader.readImageData(this.baseName + "-2.png");
      }

      return this.retinaImage;
    }
  }
}
