/*
 * Play and pause drawable ids, one pair for each ButtonStyle ordinal and each size. Names with no
 * suffix are for ordinal 0, and SecondStyle and ThirdStyle are for ordinals 1 and 2. Each has a
 * Large variant for ButtonSize.LARGE.
 */
package res;

import app.textimage.R;

public final class IconRes {
  public static final int play = R.drawable.play;
  public static final int pause = R.drawable.pause;
  public static final int playLarge = R.drawable.play_large;
  public static final int pauseLarge = R.drawable.pause_large;
  public static final int playSecondStyle = R.drawable.play_second_style;
  public static final int pauseSecondStyle = R.drawable.pause_second_style;
  public static final int playSecondStyleLarge = R.drawable.play_second_style_large;
  public static final int pauseSecondStyleLarge = R.drawable.pause_second_style_large;
  public static final int playThirdStyle = R.drawable.play_third_style;
  public static final int pauseThirdStyle = R.drawable.pause_third_style;
  public static final int playThirdStyleLarge = R.drawable.play_third_style_large;
  public static final int pauseThirdStyleLarge = R.drawable.pause_third_style_large;

  private IconRes() {
  }
}
