package app.book;

import java.util.HashMap;
import java.util.Map;

import app.model.AudioSource;

/**
 * The audio sources the library knows, by id.
 */
public class AudioSettings {

  private final Map<String, AudioSource> sources = new HashMap<>();

  public void addSource(AudioSource source) {
    sources.put(source.getId(), source);
  }

  public AudioSource getSource(String id) {
    return id != null ? sources.get(id) : null;
  }

}
