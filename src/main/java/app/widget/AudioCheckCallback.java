/*
 * Four outcomes of an audio availability check, each given the AudioDownload it concerns.
 */
package app.widget;

import app.download.AudioDownload;

/**
 * What checkAudioAvailable found for an audio file.
 */
public interface AudioCheckCallback {
  void onAudioNotFound(AudioDownload download);

  void onDownloadFailed(AudioDownload download);

  void onDownloadNeeded(AudioDownload download);

  void onAudioReady(AudioDownload download);
}
