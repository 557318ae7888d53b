/*
 * Builds one ACTION_SEND intent for the file: the type comes from the content resolver, the URI
 * goes in as the stream, shareName as the text, and read permission is granted.
 */
package app.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.content.Config;
import app.core.StringUtils;

/**
 * Shares a file through the system's chooser, with the share text and, when the settings give
 * one (property "share", "subject"), a subject.
 */
public class ShareHelper {

  private final Activity activity;
  private final Config settings;

  public ShareHelper(Activity activity, Config settings) {
    this.activity = activity;
    this.settings = settings;
  }

  public void shareFile(String title, Uri uri, String shareName) {
    Intent send = new Intent(Intent.ACTION_SEND);
    String type = activity.getContentResolver().getType(uri);
    // A URI with no known type is sent as image/jpeg.
    send.setType(type != null ? type : "image/jpeg");
    send.putExtra(Intent.EXTRA_STREAM, uri);
    send.putExtra(Intent.EXTRA_TEXT, shareName);
    String subject = settings.getPropertyValue("share", "subject");
    if (StringUtils.isNotEmpty(subject)) {
      send.putExtra(Intent.EXTRA_SUBJECT, subject);
    }
    // The grant lets the receiving app read the content URI.
    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    activity.startActivity(Intent.createChooser(send, title));
  }

}
