/*
 * The units a size can be given in; only percent exists.
 */
package app.model;

public enum SizeUnit {
  PERCENT
}
