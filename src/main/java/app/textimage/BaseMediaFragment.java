/*
 * Finds the audio of the verses on the device or starts its download, and builds the video creator
 * on the same repository. A download request passes through downloadAudio, onAudioRequest and
 * processAudioRequest, then reaches the subclass's startDownload, so a subclass can step in at any
 * stage. Availability checks read the repository's cached folder listing and a set of failed
 * download paths.
 */
package app.textimage;

import java.io.File;

import app.audio.AudioRequest;
import app.base.BaseFragment;
import app.book.AudioInfo;
import app.book.AudioSettings;
import app.book.ChapterList;
import app.book.Section;
import app.core.DownloadItem;
import app.core.StringUtils;
import app.download.AudioDownload;
import app.download.AudioManager;
import app.media.AudioItem;
import app.model.AudioFile;
import app.model.AudioSource;
import app.util.PathUtils;
import app.util.VideoCreator;
import app.widget.AudioCheckCallback;

/**
 * A fragment that works with the audio of the verses: finds it on the device, downloads it from
 * its source and makes media files from it.
 */
public abstract class BaseMediaFragment extends BaseFragment {

  private AudioManager audioManager;
  private VideoCreator videoCreator;

  protected AudioManager getAudioManager() {
    if (audioManager == null) {
      // Created on first use, under "audio" in the app's private files folder; requireContext
      // throws if the fragment isn't attached.
      audioManager = new AudioManager(new File(requireContext().getFilesDir(), "audio"));
    }
    return audioManager;
  }

  protected VideoCreator getVideoCreator() {
    if (videoCreator == null) {
      // Shares the manager's repository, so both see the same cached listing.
      videoCreator = new VideoCreator(getAudioManager().getRepository());
    }
    return videoCreator;
  }

  protected AudioSettings getAudioSettings() {
    return getAppConfig().getAudioSettings();
  }

  protected AudioSource getAudioSource(AudioFile audioFile) {
    return getAudioSettings().getSource(audioFile.getSourceId());
  }

  /**
   * Whether missing audio downloads without asking (property "audio", "auto-download").
   */
  protected boolean isAutoDownload() {
    // Only the exact string "true" turns it on; null, "TRUE" or "yes" leave it off.
    return "true".equals(getAppConfig().getPropertyValue("audio", "auto-download"));
  }

  /**
   * The audio of the chapter's first section whose source the settings know, or null.
   */
  protected AudioInfo findAudioInfo(ChapterList chapter, AudioSettings settings) {
    if (chapter != null) {
      for (Section section : chapter.getSections()) {
        AudioInfo info = section.getAudioInfo();
        // Sections with no audio, or with a source the settings don't list, are skipped; a null
        // chapter gives null.
        if (info != null && settings.getSource(info.getSource()) != null) {
          return info;
        }
      }
    }
    return null;
  }

  /**
   * Ready with its local path when the audio is on the device; otherwise failed when the last
   * download of it failed (reported once), else not found.
   */
  protected void checkAudioAvailable(AudioInfo audioInfo, AudioCheckCallback callback) {
    AudioDownload download =
        new AudioDownload(new AudioFile(audioInfo.getFilename(), audioInfo.getSource()));
    // The folder is read again only when the repository was marked modified.
    String path = getAudioManager().getRepository().getLocalPath(download, null);
    if (StringUtils.isNotEmpty(path)) {
      // The path and the available flag are set on the new file object before the callback sees
      // it.
      download.getAudioFile().setPath(path);
      download.getAudioFile().setAvailable(true);
      callback.onAudioReady(download);
    } else if (failedDownloads.remove(getLocalAudioPath(new DownloadItem(download.getAudioFile(),
        null)))) {
      // remove is true only when the file's local path was in failedDownloads. So a failure is
      // reported on one check, and the next check of the same file reports not found.
      callback.onDownloadFailed(download);
    } else {
      callback.onAudioNotFound(download);
    }
  }

  protected void downloadAudio(AudioRequest request, boolean forVideo, AudioItem item) {
    onAudioRequest(request, forVideo, item);
  }

  protected void onAudioRequest(AudioRequest request, boolean forVideo, AudioItem item) {
    processAudioRequest(request, forVideo, item);
  }

  /**
   * Starts the download of the requested file from its source's base URL, cached under the
   * source and file name. A file of a source the settings don't know is reported as failed.
   */
  protected void processAudioRequest(AudioRequest request, boolean forVideo, AudioItem item) {
    AudioFile file = request.getAudioFile();
    AudioSource source = getAudioSource(file);
    // A source id the settings don't know gives no source. showDownloadError is then called with
    // the file name, and nothing is downloaded.
    if (source == null) {
      showDownloadError(file.getFilename());
      return;
    }
    DownloadItem download =
        new DownloadItem(file, PathUtils.combine(source.getBaseUrl(), file.getFilename()));
    // Source "s1" and file "001.mp3" give the cache key "s1/001.mp3"; the URL is what
    // PathUtils.combine makes of the base URL and "001.mp3".
    startDownload(download, source.getId() + "/" + file.getFilename(), item);
  }

  /**
   * Receives the item with its URL, the cache key built in processAudioRequest and the AudioItem
   * passed along the chain.
   */
  protected abstract void startDownload(DownloadItem item, String cacheKey, AudioItem audioItem);

  protected String getLocalAudioPath(DownloadItem item) {
    // The path the file has, or would have, in the audio folder, whether or not it exists;
    // checkAudioAvailable also uses it as the failed-download key.
    return new File(getAudioManager().getRepository().getFolder(),
        item.getAudioFile().getFilename()).getPath();
  }

  protected String getRemoteAudioPath(DownloadItem item) {
    // The item's URL as given, null included.
    return item.getUrl();
  }

}
