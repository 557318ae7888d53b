/*
 * Three constants, PLAYING, PAUSED and PREPARING, with no data of their own.
 */
package audio;

public enum AudioState {
  PLAYING,
  PAUSED,
  PREPARING
}
