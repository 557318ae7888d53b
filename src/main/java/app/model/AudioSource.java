/*
 * An immutable id and base URL. Download URLs join the base URL with a file name, and download
 * cache keys start with the id.
 */
package app.model;

/**
 * A server that holds audio files under one base URL.
 */
public class AudioSource {

  private final String id;
  private final String baseUrl;

  public AudioSource(String id, String baseUrl) {
    this.id = id;
    this.baseUrl = baseUrl;
  }

  public String getId() {
    return id;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

}
