/*
 * Callback interface with one method that takes no arguments.
 */
package app.widget;

public interface OnDownloadCompleteListener {
  void onDownloadComplete();
}
