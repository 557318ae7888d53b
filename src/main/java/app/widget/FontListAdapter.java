/*
 * Each row is a TextView built in code and bound from the list of font names. Binding loads the
 * typeface through the adapter's own FontManager, which caches it. setSelectedFont handles every
 * selection change, whether from code or a row click: it stores the name, rebinds all rows so only
 * the new one is highlighted, and scrolls to it. Colours set later reach only rows bound
 * afterwards.
 */
package app.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.content.Library;
import app.util.FontManager;
import app.util.ResourceUtils;

/**
 * The font names, each in its own font; the selected one is marked in the highlight colour and
 * scrolled into view. Without a list of its own it shows all the library's fonts.
 */
public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.Holder> {

  public interface OnFontSelectedListener {
    void onFontSelected(View itemView, String font);
  }

  static class Holder extends RecyclerView.ViewHolder {
    Holder(TextView view) {
      super(view);
    }
  }

  private final RecyclerView recyclerView;
  private final Context context;
  private final Library library;
  private final List<String> fonts;
  /**
   * The FontManager belongs to this adapter, so typefaces are cached for the life of this list.
   */
  private final FontManager fontManager = new FontManager();
  private int textColor;
  private int highlightColor;
  private String selectedFont;
  private OnFontSelectedListener listener;

  public FontListAdapter(RecyclerView recyclerView, Context context, Library library,
      List<String> fonts) {
    this.recyclerView = recyclerView;
    this.context = context;
    this.library = library;
    // A null list falls back to every font name in the library's configuration.
    this.fonts = fonts != null ? fonts : library.getConfig().getFonts().getFontNames();
  }

  public void setTextColor(int textColor) {
    this.textColor = textColor;
  }

  public void setHighlightColor(int highlightColor) {
    this.highlightColor = highlightColor;
  }

  public void setOnFontSelectedListener(OnFontSelectedListener listener) {
    this.listener = listener;
  }

  public void setSelectedFont(String font) {
    selectedFont = font;
    notifyDataSetChanged();
    // A name that isn't in the list is still stored, but nothing scrolls.
    int position = fonts.indexOf(font);
    if (position >= 0) {
      recyclerView.scrollToPosition(position);
    }
  }

  @Override
  public int getItemCount() {
    return fonts.size();
  }

  @NonNull
  @Override
  public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    TextView view = new TextView(context);
    view.setLayoutParams(new RecyclerView.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    int padding = ResourceUtils.dpToPixels(context, 10);
    // The left padding is doubled: 20 dp, against 10 dp on the other sides.
    view.setPadding(padding * 2, padding, padding, padding);
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    return new Holder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull Holder holder, int position) {
    TextView view = (TextView) holder.itemView;
    String font = fonts.get(position);
    view.setText(font);
    // An unknown name loads the default font, so that row shows its name in the default typeface.
    view.setTypeface(fontManager.loadFont(context, library, font).getTypeface());
    // equals is called on the row's name, so a null selection highlights nothing.
    view.setTextColor(font.equals(selectedFont) ? highlightColor : textColor);
    view.setOnClickListener(v -> {
      // selectedFont is updated before the listener runs.
      setSelectedFont(font);
      if (listener != null) {
        listener.onFontSelected(v, font);
      }
    });
  }

}
