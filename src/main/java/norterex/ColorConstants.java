/*
 * Shared RGB color constants. Interface fields are implicitly public, static and final, so each
 * one is created once when the interface initializes.
 */
package norterex;

public interface ColorConstants {

  RgbColor LIGHT_RED = new RgbColor(255, 128, 128);

  RgbColor LIGHT_GREEN = new RgbColor(128, 192, 128);

  RgbColor LIGHT_BLUE = new RgbColor(128, 128, 255);

  RgbColor PALE_BASE = RgbColor.LIGHT_ORANGE;

  RgbColor LIGHT_MAGENTA = new RgbColor(255, 128, 255);

  RgbColor GRAY_64 = RgbColor.gray(64);

  RgbColor GRAY_240 = RgbColor.gray(240);

  RgbColor BASE_D = RgbColor.GRAY;

  RgbColor GRAY_192 = RgbColor.gray(192);
}
