/*
 * The immutable path of an image among the app's assets.
 */
package app.model;

/**
 * An image in the app's assets, by its path there.
 */
public class AssetItem {

  private final String filename;

  public AssetItem(String filename) {
    this.filename = filename;
  }

  public String getFilename() {
    return filename;
  }

}
