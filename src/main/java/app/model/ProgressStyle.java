/*
 * The styles a progress display can take; only indeterminate exists.
 */
package app.model;

public enum ProgressStyle {
  INDETERMINATE
}
