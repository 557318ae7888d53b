package app.content;

import java.util.HashMap;
import java.util.Map;

import app.book.AudioSettings;
import app.model.AssetList;
import app.model.LayoutSettings;

/**
 * The library's settings: fonts, asset sets, properties and colours by section, layout values,
 * feature flags, audio sources and the download timeout.
 */
public class Config {

  private final FontSet fonts;
  private final Map<String, AssetList> assetSets = new HashMap<>();
  private final Map<String, String> properties = new HashMap<>();
  private final Map<String, String> colors = new HashMap<>();
  private final LayoutSettings layoutSettings = new LayoutSettings();
  private final Features features = new Features();
  private final AudioSettings audioSettings;
  private final long downloadTimeout;

  public Config(FontSet fonts, AudioSettings audioSettings, long downloadTimeout) {
    this.fonts = fonts;
    this.audioSettings = audioSettings;
    this.downloadTimeout = downloadTimeout;
  }

  public FontSet getFonts() {
    return fonts;
  }

  public Map<String, AssetList> getAssetSets() {
    return assetSets;
  }

  public void setPropertyValue(String section, String name, String value) {
    properties.put(section + "/" + name, value);
  }

  public String getPropertyValue(String section, String name) {
    return properties.get(section + "/" + name);
  }

  public void setColorValue(String section, String name, String value) {
    colors.put(section + "/" + name, value);
  }

  public String getColorValue(String section, String name) {
    return colors.get(section + "/" + name);
  }

  public LayoutSettings getLayoutSettings() {
    return layoutSettings;
  }

  public Features getFeatures() {
    return features;
  }

  public AudioSettings getAudioSettings() {
    return audioSettings;
  }

  /**
   * Milliseconds a download may wait for the server.
   */
  public long getDownloadTimeout() {
    return downloadTimeout;
  }

}
