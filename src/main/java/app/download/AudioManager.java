/*
 * Owns one AudioRepository for the folder it is given, created once in the constructor and
 * returned by every getRepository call.
 */
package app.download;

import java.io.File;

/**
 * Keeps the audio repository of the app's audio folder.
 */
public class AudioManager {

  private final AudioRepository repository;

  public AudioManager(File audioFolder) {
    repository = new AudioRepository(audioFolder);
  }

  public AudioRepository getRepository() {
    return repository;
  }

}
