/*
 * Binds a RecyclerView grid with one more item than the asset list: a picker icon at position 0,
 * then each asset image. Every click goes to one listener with its adapter position. Clicks on
 * assets also move the highlight frame.
 */
package app.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.content.Library;
import app.model.AssetItem;
import app.model.AssetList;
import app.res.Drawables;
import app.util.ResourceUtils;

/**
 * The background grid: position 0 opens the image picker, the others show the bundled
 * backgrounds, the one chosen last framed in the highlight colour.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.Holder> {

  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }

  static class Holder extends RecyclerView.ViewHolder {
    Holder(ImageView view) {
      super(view);
    }
  }

  private final Context context;
  private final AssetList assets;
  private final int pickerColor;
  private int highlightColor;
  /**
   * The adapter position of the framed item, counting the picker as 0; it stays NO_POSITION until
   * an asset is clicked.
   */
  private int selected = RecyclerView.NO_POSITION;
  private OnItemClickListener listener;

  public BackgroundAdapter(Context context, Library library, AssetList assets) {
    this.context = context;
    // A null list becomes empty, which leaves only the picker.
    this.assets = assets != null ? assets : new AssetList();
    // The picker icon's tint is the theme's TextColor in the scheme in use, passed to parseColor
    // together with 0xFF444444.
    pickerColor = ResourceUtils.parseColor(library.getTheme().getColors()
        .getColor("TextColor", library.getTheme().getColorScheme()), 0xFF444444);
  }

  public void setHighlightColor(int highlightColor) {
    this.highlightColor = highlightColor;
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  public AssetItem getItem(int position) {
    // Position 1 is the first asset; position 0 gives null because it is the picker.
    return position > 0 ? assets.get(position - 1) : null;
  }

  @Override
  public int getItemCount() {
    return assets.size() + 1;
  }

  @NonNull
  @Override
  public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    ImageView view = new ImageView(context);
    int size = ResourceUtils.dpToPixels(context, 72);
    view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
    int padding = ResourceUtils.dpToPixels(context, 4);
    view.setPadding(padding, padding, padding, padding);
    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
    return new Holder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull Holder holder, int position) {
    ImageView view = (ImageView) holder.itemView;
    if (position == 0) {
      view.setImageResource(Drawables.ic_background);
      view.setColorFilter(pickerColor);
    } else {
      view.setImageBitmap(ResourceUtils.loadAssetBitmap(context, getItem(position).getFilename()));
      // Holders are reused, so a view that last showed the tinted picker must lose its filter.
      view.clearColorFilter();
    }
    // Set on every bind, with 0 meaning transparent, so a reused view doesn't keep an old frame.
    view.setBackgroundColor(position == selected ? highlightColor : 0);
    view.setOnClickListener(v -> {
      // Read at click time, because the position may have changed since binding; NO_POSITION is
      // -1.
      int clicked = holder.getBindingAdapterPosition();
      // Only assets become selected. A click on the picker, or at NO_POSITION, leaves the frame
      // where it is but still reaches the listener.
      if (clicked > 0) {
        int previous = selected;
        selected = clicked;
        // The old item is rebound without the frame and the new one with it.
        if (previous != RecyclerView.NO_POSITION) {
          notifyItemChanged(previous);
        }
        notifyItemChanged(clicked);
      }
      if (listener != null) {
        listener.onItemClick(v, clicked);
      }
    });
  }

}
