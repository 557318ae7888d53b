/*
 * Adds to AudioItem only a setter for the completion listener, which it stores in AudioItem's
 * protected field; a new instance has no listener.
 */
package app.download;

import app.media.AudioItem;
import app.model.AudioFile;
import app.widget.OnDownloadCompleteListener;

/**
 * The download of an audio file that isn't on the device; the listener hears when it completes.
 */
public class AudioDownload extends AudioItem {

  public AudioDownload(AudioFile audioFile) {
    super(audioFile);
  }

  public void setOnCompleteListener(OnDownloadCompleteListener listener) {
    onCompleteListener = listener;
  }

}
