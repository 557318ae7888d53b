/*
 * Where a background image path points: the app's assets or device storage.
 */
package app.model;

public enum ImageSource {
  ASSETS,
  STORAGE
}
