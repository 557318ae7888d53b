/*
 * Hosts an editor that draws a passage and its reference text over a background image. The user
 * restyles it through tabbed controls and through gestures on the preview, then exports it as a
 * JPEG or a video. Every control writes into one shared settings object (editState) and then calls
 * renderPreview. renderPreview loads the background, can blur it through Glide, and hands off to
 * drawPreview, which applies colour adjustments, the watermark and the text. A renderPending flag
 * lets only one render run at a time, and cachedState, a copy of the last drawn settings, decides
 * whether the blurred and adjusted bitmaps must be rebuilt. Saving and sharing check permissions
 * first, and video export first makes sure the chapter audio is on the device, downloading it
 * through AudioDownloadTask when it is not.
 */
package app.textimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import org.sil.app.android.common.components.CustomViewPager;

import app.activity.EditorActivity;
import app.audio.AudioRequest;
import app.base.AppDialog;
import app.base.BaseFragment;
import app.base.DialogListener;
import app.base.DialogOptions;
import app.book.AudioInfo;
import app.book.AudioSettings;
import app.book.BookDetails;
import app.book.ChapterList;
import app.book.Reference;
import app.common.CommonDrawables;
import app.common.DeviceUtils;
import app.common.PermissionManager;
import app.content.FontSet;
import app.content.WatermarkPosition;
import app.core.DownloadItem;
import app.core.FileUtils;
import app.core.PixelPosition;
import app.core.StringUtils;
import app.download.AudioDownload;
import app.download.AudioRepository;
import app.effects.BlurEffect;
import app.media.AudioItem;
import app.model.AssetItem;
import app.model.AssetList;
import app.model.AudioFile;
import app.model.AudioSource;
import app.model.DialogButton;
import app.model.ImageSource;
import app.model.LayoutSettings;
import app.model.ProgressStyle;
import app.model.SizeUnit;
import app.model.TextAlignment;
import app.model.TextEffect;
import app.model.TextOnImageSettings;
import app.model.VerticalPosition;
import app.pager.BackgroundAdapter;
import app.pager.TabPage;
import app.pager.TabPagerAdapter;
import app.res.Drawables;
import app.res.Ids;
import app.res.Layouts;
import app.util.FontFace;
import app.util.PathUtils;
import app.util.ResourceUtils;
import app.util.VideoCreator;
import app.widget.AudioCheckCallback;
import app.widget.FontListAdapter;
import app.widget.OnDownloadCompleteListener;
import app.widget.ShareHelper;
import app.widget.SliderBar;

public class TextOnImageFragment extends BaseMediaFragment {

    private String text;
    private String referenceText;
    private BookDetails book;
    private ChapterList chapter;
    private Reference reference;
    private View rootView;
    private ImageView previewImage;
    private FontListAdapter fontAdapter;
    private ImageButton alignLeftButton;
    private ImageButton alignCenterButton;
    private ImageButton alignRightButton;
    private ImageButton boldButton;
    private ImageButton italicButton;
    private ImageButton noEffectButton;
    private ImageButton shadowButton;
    private ImageButton glowButton;
    private ImageButton referenceBoldButton;
    private ImageButton referenceItalicButton;
    private ImageView svPickerView;
    private ImageView huePickerView;
    private SliderBar effectSizeSlider;
    private SliderBar fontSizeSlider;
    private SliderBar letterSpacingSlider;
    private SliderBar lineHeightSlider;
    private SliderBar opacitySlider;
    private SliderBar textScaleSlider;
    private SliderBar brightnessSlider;
    private SliderBar contrastSlider;
    private SliderBar saturationSlider;
    private SliderBar blurSlider;
    private SliderBar referenceSizeSlider;
    private GestureDetectorCompat gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private TextOnImageSettings editState;
    private BackgroundAdapter swatchAdapter;
    private FontFace typeface;
    /**
     * Bitmap the preview and every export are drawn into. It is sized from the first working
     * bitmap after a background change and then reused for each render until recycleBitmaps clears
     * it.
     */
    private Bitmap baseBitmap;
    /**
     * Decoded background at full size, or a black 1080 by 1080 square when decoding fails. It is
     * the input both to the Glide blur and to the colour adjustment.
     */
    private Bitmap sourceBitmap;
    /**
     * Latest blur result returned by Glide for sourceBitmap. renderPreview draws it instead of
     * sourceBitmap while the blur setting is above 0 and unchanged.
     */
    private Bitmap blurredBitmap;
    /**
     * Background with contrast, brightness and saturation applied. drawPreview rebuilds it only
     * when one of those values or the blur differs from cachedState.
     */
    private Bitmap adjustedBitmap;
    private Bitmap hueStripBitmap;
    private Bitmap huePickerBitmap;
    private Bitmap svGradientBitmap;
    private Bitmap svPickerBitmap;
    /**
     * Height in bitmap pixels returned by the last text draw. onScroll uses it to keep the text
     * block from being dragged past the bottom of the image.
     */
    private int textHeight;

    private ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher = null;
    private OnSelectedTextListener selectionListener = null;

    /**
     * When true, the next drawPreview sizes the font to the canvas. onCreateView sets it, and
     * drawPreview clears it after every draw, even one with no text.
     */
    private boolean autoFitPending = true;
    /**
     * Upper end of the font size slider, as a percent size. It is 13 until the first auto-fit
     * replaces it with the size at which the text fills 90 % of the height.
     */
    private float maxFontSize = 13;
    /**
     * Copy of the settings used for the last completed draw. It is null after a new background is
     * loaded, which forces both the blur and the adjustments to be recomputed.
     */
    private TextOnImageSettings cachedState;

    private Bitmap watermarkBitmap;
    /**
     * Hue in degrees, 0 to 360, shared by both colour pickers. Because the saturation-value picker
     * reads this field rather than the colour's hue, dragging to black or grey does not lose the
     * chosen hue.
     */
    private int hue = 0;
    private float saturation = 0;
    /**
     * True between the start and end of a pinch, so onScroll does not also move the text while it
     * is being scaled.
     */
    private boolean scaling = false;
    /**
     * Set when renderPreview starts and cleared at the end of drawPreview. While it is set,
     * further renderPreview calls return at once, so an in-flight Glide blur is never overlapped
     * by another render.
     */
    private boolean renderPending = false;
    /**
     * 1 means save to the gallery and 2 means share. saveVideo stores it here so that
     * onAudioRequest and the download callbacks build the same kind of output later.
     */
    private int mediaType;
    private AudioDownloadTask downloadTask;

    /**
     * Stores the passage, the reference text and the reference key as arguments that onCreateView
     * reads back. The key is left out when null, and hasReferenceText then returns false.
     */
    public static TextOnImageFragment newInstance(Reference key, String text, String referenceText) {
        TextOnImageFragment fragment = new TextOnImageFragment();
        Bundle args = new Bundle();

        args.putString("text", text);
        args.putString("ref-text", referenceText);
        if (key != null) {
            args.putString("reference", key.getKey());
        }
        fragment.setArguments(args);

        return fragment;
    }

    private boolean isPhotoPickerAvailable() {
        return ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(getContext());
    }

    /**
     * Uses the chapter's font from the book, or the library's default font when there is no book
     * or chapter or the name is empty. It writes into editState, so it must run after loadDefaults
     * has created that object.
     */
    private void loadBookFont() {
        String fontName;
        if (chapter != null && book != null) {
            fontName = book.getFontName(chapter);
        } else {
            fontName = null;
        }

        if (StringUtils.isEmpty(fontName)) {
            fontName = getLibrary().getConfig().getFonts().getDefault().getName();
        }

        getEditState().setFontName(fontName);
        loadFont();
    }

    /**
     * Resolves the font name held in the settings to a typeface, which drawPreview and
     * measureTextHeight pass to the text renderer. Call it again after every change of font name.
     */
    private void loadFont() {
        String fontName = getEditState().getFontName();
        typeface = getFontManager().loadFont(getContext(), getLibrary(), fontName);
    }

    /**
     * When no background has been chosen yet, picks one of the configured background assets at
     * random and records it as an asset source. With no assets configured it returns whatever path
     * the settings already hold.
     */
    private String pickBackgroundPath() {
        if (!getEditState().hasBackground()) {
            AssetList backgrounds = getBackgroundAssets();
            if (!backgrounds.isEmpty()) {
                Random random = new Random();
                int position = random.nextInt(backgrounds.size());
                AssetItem item = backgrounds.get(position);
                getEditState().setBackground(ImageSource.ASSETS, item.getFilename());
            }
        }

        return getEditState().getBackgroundPath();
    }

    private AssetList getBackgroundAssets() {
        return getLibrary().getConfig().getAssetSets().get("background");
    }

    private void recycleAdjustedBitmap() {
        if (adjustedBitmap != null) {
            adjustedBitmap.recycle();
            adjustedBitmap = null;
        }
    }

    /**
     * Clears every cached background so the next render decodes the newly chosen image. baseBitmap
     * is dropped too, so it is re-created at the new image's size. blurredBitmap is only
     * dereferenced, not recycled.
     */
    private void recycleBitmaps() {
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        blurredBitmap = null;

        recycleAdjustedBitmap();

        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
    }

    /**
     * Fixes the preview height when the space left under the toolbar, the bottom bar and a 220 dp
     * control area is shorter than the screen width. Otherwise the height is WRAP_CONTENT.
     * Example: 1080 × 1920 screen, 1000 px taken → 920 < 1080, so the height becomes 920.
     */
    private void resizePreview() {
        int availableWidth = getScreenWidth();
        int screenHeight = getScreenHeight();

        int reservedHeight =
                getMainLayout().getToolbarHeight()
                + getMainLayout().getBottomBarHeight()
                + dpToPx(220);

        int availableHeight = screenHeight - reservedHeight;

        final int imageSize = availableHeight < availableWidth ? availableHeight : ViewGroup.LayoutParams.WRAP_CONTENT;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageSize);
        previewImage.setLayoutParams(params);
    }

    /**
     * SRC_IN keeps the icon's alpha shape and replaces all its colour, so each tab icon shows as a
     * solid selected or inactive colour.
     */
    private ColorFilter makeColorFilter(int color) {
        return BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN);
    }

    private void renderPreview() {
        // A render is already in progress, for example while a blur is running in Glide.
        // drawPreview reads the settings when it finally runs, so the latest change is still
        // drawn.
        if (renderPending) {
            return;
        }

        renderPending = true;

        TextOnImageSettings state = getEditState();

        // The background is decoded only when no bitmap is cached, which is the case on the first
        // render and after recycleBitmaps.
        if (sourceBitmap == null) {
            switch (state.getBackgroundSource()) {
                case ASSETS:
                    sourceBitmap = ResourceUtils.loadAssetBitmap(getAssetContext(), pickBackgroundPath());
                    break;

                case STORAGE:
                    sourceBitmap = BitmapFactory.decodeFile(pickBackgroundPath());
                    break;
            }

            // Fallback for a missing or undecodable image, so the editor always has something to
            // draw text on.
            if (sourceBitmap == null) {
                sourceBitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(sourceBitmap);
                tempCanvas.drawColor(Color.BLACK);
            }

            // A new source invalidates the cached blur and adjustments, so the checks below and in
            // drawPreview recompute them.
            cachedState = null;
        }

        if (sourceBitmap != null) {
            // The blur goes through Glide only when it is on and differs from the last drawn
            // value. Otherwise the cached blurredBitmap or the plain source is drawn directly.
            if ((state.getBlur() > 0) &&
                    (cachedState == null ||
                            state.getBlur() != cachedState.getBlur())) {
                // The radius is a percentage of the source width in integer arithmetic. Example:
                // 1080 px wide with blur 5 gives 1080 × 5 / 100 = 54 px.
                int radius = (sourceBitmap.getWidth() * state.getBlur() / 100);

                Glide
                        .with(getHostActivity())
                        .asBitmap()
                        .load(sourceBitmap)
                        .transform(new BlurEffect(radius))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e,
                                                        Object model,
                                                        Target<Bitmap> target,
                                                        boolean isFirstResource) {
                                // On failure the unblurred source is drawn, so the pending render
                                // still completes and renderPending is released.
                                previewImage.post(() -> drawPreview(sourceBitmap));
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource,
                                                           Object model,
                                                           Target<Bitmap> target,
                                                           DataSource dataSource,
                                                           boolean isFirstResource) {
                                // The result is stored and drawn on the UI thread through the
                                // preview's message queue, so it never races with the settings
                                // changes made by the controls.
                                previewImage.post(() -> {
                                    blurredBitmap = resource;
                                    drawPreview(blurredBitmap);
                                });
                                return false;
                            }
                        })
                        .submit();
            } else {
                // blurredBitmap is the result cached from the last Glide run, and it is reused
                // while the blur value is unchanged.
                drawPreview(state.getBlur() > 0 ? blurredBitmap : sourceBitmap);
            }
        }
    }

    /**
     * Runs either straight from renderPreview or from the Glide listener, which posts it to the
     * main thread, where the settings change. It only does work while a render started by
     * renderPreview is still pending, and it clears that flag at the end so the next change can
     * render.
     */
    private void drawPreview(Bitmap bitmap) {
        if (!renderPending) {
            return;
        }

        TextOnImageSettings state = getEditState();

        Bitmap working;

        if (getEditState().hasImageAdjustments()) {
            // The adjusted copy is rebuilt only when blur, brightness, contrast or saturation
            // differ from the last drawn state. Otherwise the previous adjustedBitmap is reused.
            if (cachedState == null ||
                    state.getBlur() != cachedState.getBlur() ||
                    state.getBrightness() != cachedState.getBrightness() ||
                    state.getContrast() != cachedState.getContrast() ||
                    state.getSaturation() != cachedState.getSaturation()) {
                recycleAdjustedBitmap();
                adjustedBitmap = ResourceUtils.adjustBitmap(bitmap, state.getContrast(), state.getBrightness(), state.getSaturation());
            }
            working = adjustedBitmap;
        } else {
            working = sourceBitmap;
        }

        // Created once per background. A later render with the same background draws over the old
        // contents.
        if (baseBitmap == null) {
            Bitmap.Config bitmapConfig = working.getConfig();
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }

            try {
                baseBitmap = Bitmap.createBitmap(working.getWidth(), working.getHeight(), bitmapConfig);
            } catch (OutOfMemoryError e) {
                // On out of memory, a half-size 16-bit bitmap is tried instead. Example: 4000 ×
                // 3000 becomes 2000 × 1500, and the background is then scaled into it by the
                // branch below.
                baseBitmap = Bitmap.createBitmap(working.getWidth() / 2, working.getHeight() / 2, Bitmap.Config.RGB_565);
            }
        }

        Canvas canvas = new Canvas(baseBitmap);

        // Equal widths mean the sizes match, so the background is copied unscaled. After the
        // out-of-memory fallback it is scaled to fit into dst.
        if (working.getWidth() == baseBitmap.getWidth()) {
            canvas.drawBitmap(working, 0, 0, null);
        } else {
            Rect dst = new Rect();
            dst.set(0, 0, baseBitmap.getWidth() - 1, baseBitmap.getHeight() - 1);
            canvas.drawBitmap(working, null, dst, null);
        }

        // Auto-fit compares the text height against this pixel height.
        int rendererCanvasHeight = baseBitmap.getHeight();

        drawWatermark(canvas);

        if (StringUtils.isNotEmpty(text)) {
            // Auto-fit runs once per view creation. It shrinks the font in 0.5 % steps until the
            // text takes at most 80 % of the canvas height and keeps that as the shown size. It
            // then grows in 2 % steps until the text takes at least 90 %, and keeps that as the
            // upper end of the font size slider. Example: canvas 1000 px high, text measured at
            // 850 px (85 %). It shrinks until the text is at or under 800 px, and that size is
            // kept. It then grows until the text reaches 900 px or more, and that larger size
            // becomes maxFontSize.
            if (autoFitPending) {
                float usage = measureTextHeight() * 100.0f / rendererCanvasHeight;
                while (usage > 80) {
                    state.setFontSize(SizeUnit.PERCENT, state.getFontSize() - 0.5f);
                    usage = measureTextHeight() * 100.0f / rendererCanvasHeight;
                }

                float finalFontSize = state.getFontSize();

                while (usage < 90) {
                    state.setFontSize(SizeUnit.PERCENT, state.getFontSize() + 2);
                    usage = measureTextHeight() * 100.0f / rendererCanvasHeight;
                }

                maxFontSize = state.getFontSize();

                // The shown size goes back to the 80 % fit, and the slider is placed within the
                // new minimum to maxFontSize range.
                state.setFontSize(SizeUnit.PERCENT, finalFontSize);
                setSliderPercent(fontSizeSlider, state.getFontSize(), getMinFontSize(), getMaxFontSize());

                // Auto-fit also resets the vertical placement so the fitted text is centred.
                state.setTop(SizeUnit.PERCENT, 0);
                state.setVerticalPosition(VerticalPosition.CENTER);
            }

            // The renderer receives the bitmap size so it can turn the percent settings into
            // pixels.
            getEditState().setImageWidth(baseBitmap.getWidth());
            getEditState().setImageHeight(baseBitmap.getHeight());

            textHeight = getTextRenderer().draw(
                    canvas,
                    getEditState(),
                    typeface,
                    text,
                    referenceText);
        }

        // Both flags are cleared only after drawing, so a renderPreview call made from within this
        // draw would still be ignored.
        autoFitPending = false;

        renderPending = false;

        // The snapshot is taken after the draw and after any auto-fit font changes, so the next
        // render compares against what is actually shown.
        if (cachedState == null) {
            cachedState = new TextOnImageSettings();
        }
        cachedState.copyFrom(state);

        Activity activity = getActivity();
        if (activity != null) {
            // drawPreview runs on the UI thread, where runOnUiThread shows the new bitmap at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    previewImage.setImageBitmap(baseBitmap);
                    previewImage.requestLayout();
                }
            });
        }
    }

    /**
     * Tells the renderer the current bitmap size and returns the text block height in pixels for
     * the current settings. The auto-fit loops call it after every font size step, and it needs
     * baseBitmap to exist.
     */
    private int measureTextHeight() {
        getEditState().setImageWidth(baseBitmap.getWidth());
        getEditState().setImageHeight(baseBitmap.getHeight());

        return getTextRenderer().measureHeight(
                getEditState(),
                typeface,
                text,
                referenceText);
    }

    /**
     * Draws the first configured watermark asset, scaled to a configured percent of the image
     * width with its aspect ratio kept. Example: image 1080 px wide at 20 % gives a width of 216,
     * and a 500 × 250 watermark then gets a height of 108. The asset is decoded once and cached.
     */
    private void drawWatermark(Canvas canvas) {
        String watermarkPath = getWatermarkPath();
        if (StringUtils.isNotEmpty(watermarkPath)) {
            if (watermarkBitmap == null) {
                watermarkBitmap = ResourceUtils.loadAssetBitmap(getAssetContext(), watermarkPath);
            }

            LayoutSettings settings = getLayoutSettings();
            int margin = settings.getInt("text-on-image-watermark-margin");
            int widthPercent = settings.getInt("text-on-image-watermark-width");
            WatermarkPosition position = WatermarkPosition.fromString(settings.getString("text-on-image-watermark-position"));

            int width = baseBitmap.getWidth() * widthPercent / 100;
            int height = (int) ((double) watermarkBitmap.getHeight() / watermarkBitmap.getWidth() * width);

            // The position helper turns the configured corner or edge, the image size, the
            // watermark size and the margin into a top-left pixel.
            PixelPosition location = WatermarkPosition.getLocation(
                    position,
                    baseBitmap.getWidth(),
                    baseBitmap.getHeight(),
                    width,
                    height,
                    margin);

            Rect dst = new Rect();
            dst.set(location.getX(), location.getY(), location.getX() + width, location.getY() + height);
            canvas.drawBitmap(watermarkBitmap, null, dst, null);
        }
    }

    /**
     * Returns the file name of the first asset in the "watermark" set, or null when the set is
     * missing or empty, which skips the watermark.
     */
    private String getWatermarkPath() {
        AssetList assets = getAppConfig().getAssetSets().get("watermark");
        return assets != null && !assets.isEmpty() ? assets.get(0).getFilename() : null;
    }

    /**
     * Writes the current composed image as a JPEG at quality 90 and reports whether it succeeded.
     * It is used when storage is not scoped.
     */
    private boolean saveBitmapFile(String filePath) {
        return ResourceUtils.saveJpeg(baseBitmap, filePath, 90);
    }

    /**
     * With scoped storage, saves the JPEG through the media store into a folder made of the
     * relative folder of filePath followed by the library's folder name.
     */
    private Uri saveImageToUri(String filePath) {
        String folder = PathUtils.combine(
                getFileHelper().getRelativeFolder(filePath),
                getLibrary().getFolderName());

        return ResourceUtils.saveJpegToMediaStore(getAppContext(), baseBitmap, filePath, 90, folder);
    }

    /**
     * Converts a bitmap x pixel to a percent of the width. Example: 540 on a 1080 px bitmap gives
     * 50.
     */
    public float pixelToPercentX(int x) {
        return (float) (x * 100.0 / baseBitmap.getWidth());
    }

    public float pixelToPercentY(int y) {
        return (float) (y * 100.0 / baseBitmap.getHeight());
    }

    /**
     * Converts a percent of the height to bitmap pixels, truncating. Example: 3 % of 1080 gives
     * 32.
     */
    public int percentToPixelY(float percent) {
        return (int) (percent * baseBitmap.getHeight() / 100);
    }

    /**
     * Places a slider at value's position within min to max on a 0–100 scale. It is the inverse of
     * mapPercent. Example: line height 40 in -20 to 100 gives 60 × 100 / 120 = 50. max must be
     * greater than min.
     */
    private void setSliderPercent(SliderBar slider, float value, float min, float max) {
        float range = max - min;
        float position = (value - min) * 100 / range;

        slider.setProgress((int) position);
    }

    private ImageButton createIconButton(@DrawableRes int drawableRes) {
        ImageButton imageButton = new ImageButton(getActivity());
        imageButton.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        imageButton.setImageResource(drawableRes);

        return imageButton;
    }

    private LinearLayout createPaddedLayout(int topPadding) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setPadding(0, dpToPx(topPadding), 0, 0);
        layout.setOrientation(LinearLayout.VERTICAL);

        return layout;
    }

    private LinearLayout createTabLayout() {
        return createPaddedLayout(10);
    }

    private SliderBar createSlider(ViewGroup parentLayout, @DrawableRes int drawableRes) {
        return createSliderRow(
                parentLayout,
                drawableRes,
                dpToPx(18),
                dpToPx(6));
    }

    /**
     * Builds one row of an icon and a slider that fills the rest of the width, and adds it to
     * parentLayout. Every move of the slider maps its 0–100 progress into a setting and redraws
     * the preview.
     */
    private SliderBar createSliderRow(ViewGroup parentLayout, @DrawableRes int drawableRes, int leftPadding, int topPadding) {
        LinearLayout sliderLayout = new LinearLayout(getActivity());
        sliderLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sliderLayout.setPadding(leftPadding, topPadding, dpToPx(18), 0);
        sliderLayout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView sliderIcon = new ImageView(getActivity());
        sliderIcon.setLayoutParams(new LinearLayout.LayoutParams(
                dpToPx(36),
                ViewGroup.LayoutParams.MATCH_PARENT));
        sliderIcon.setPadding(dpToPx(6),
                0,
                dpToPx(6),
                0);
        sliderIcon.setImageResource(drawableRes);
        sliderIcon.setColorFilter(getSecondaryTextColor());
        sliderLayout.addView(sliderIcon);

        SliderBar result = new SliderBar(getActivity());
        LinearLayout.LayoutParams sliderParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT);
        sliderParams.weight = 1;
        sliderParams.setMargins(0, 0, 0, 0);
        result.setLayoutParams(sliderParams);
        result.setPadding(dpToPx(4),
                dpToPx(8),
                0,
                dpToPx(8));
        result.setBarColor(getSliderBarColor());
        result.setProgressColor(getSliderProgressColor());
        result.setOnSeekBarChangeListener(new SliderBar.OnValueChangeListener() {
            @Override
            public void onValueChanged(SliderBar seekBar, int progress) {
                applySliderValue(seekBar, progress);

                renderPreview();
            }
        });

        sliderLayout.addView(result);

        parentLayout.addView(sliderLayout);

        return result;
    }

    private int getPrimaryTextColor() {
        return getColorSetting("TextColor", Color.BLACK);
    }

    private int getSecondaryTextColor() {
        return getColorSetting("SecondaryTextColor", Color.DKGRAY);
    }

    private int getInactiveColor() {
        return Color.parseColor("#909090");
    }

    private int getAccentColor() {
        return getSliderProgressColor();
    }

    private int getSliderBarColor() {
        return getColorSetting("SliderBarColor", Color.LTGRAY);
    }

    private int getSelectedTabColor() {
        return getAccentColor();
    }

    private int getSliderProgressColor() {
        return getColorSetting("SliderProgressColor", Color.GRAY);
    }

    /**
     * Looks up a theme colour by key for the current colour scheme and returns defaultColor when
     * the value cannot be parsed.
     */
    private int getColorSetting(String key, int defaultColor) {
        return ResourceUtils.parseColor(
                getLibrary().getTheme().getColors().getColor(key, getLibrary().getTheme().getColorScheme()),
                defaultColor
        );
    }

    /**
     * Tints a button icon with the accent colour when its option is active and grey when it is
     * not.
     */
    private void setButtonIcon(ImageButton button, int icon, boolean isActive) {
        button.setImageDrawable(
                ResourceUtils.tintDrawable(
                        ResourcesCompat.getDrawable(getResources(), icon, null),
                        isActive ? getAccentColor() : Color.GRAY
                )
        );
    }

    /**
     * Builds the editor tabs in a fixed order. The font tab is added only when more than one font
     * is configured, and the reference tab only when reference text exists. Tab i takes its icon
     * from tabs.get(i), because the pager creates exactly one tab per page.
     */
    private void setupTabs() {
        TabLayout tabLayout = rootView.findViewById(Ids.image_tabs);
        CustomViewPager imageTabsViewPager = rootView.findViewById(Ids.image_pager);

        imageTabsViewPager.setSwipeable(false);

        if (tabLayout != null) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setSelectedTabIndicatorHeight(dpToPx(4));
            tabLayout.setSelectedTabIndicatorColor(getAccentColor());
            tabLayout.setBackgroundColor(getColorSetting("ImageTabsBackgroundColor", Color.WHITE));

            List<TabPage> tabs = new ArrayList<>();

            tabs.add(createBackgroundTab());

            if (hasFontChoices()) {
                tabs.add(createFontTab());
            }

            tabs.add(createStyleTab());
            tabs.add(createAlignmentTab());
            tabs.add(createColorTab());
            tabs.add(createEffectTab());
            tabs.add(createAdjustmentTab());
            tabs.add(createBlurTab());

            if (StringUtils.isNotEmpty(referenceText)) {
                tabs.add(createReferenceTab());
            }

            TabPagerAdapter pagerAdapter = new TabPagerAdapter(tabs);

            imageTabsViewPager.setAdapter(pagerAdapter);
            // A limit above the number of tabs keeps every page alive, so the sliders and buttons
            // these pages hold stay attached.
            imageTabsViewPager.setOffscreenPageLimit(10);

            tabLayout.setupWithViewPager(imageTabsViewPager);

            for(int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab currentTab = tabLayout.getTabAt(i);
                if(currentTab != null) {
                    currentTab.setIcon(tabs.get(i).getIcon());
                    Drawable tabIcon = currentTab.getIcon();
                    if (tabIcon != null) {
                        tabIcon.setColorFilter(
                                makeColorFilter(i == 0 ? getSelectedTabColor() : getInactiveColor()));
                    }
                }
            }

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Drawable tabIcon = tab.getIcon();
                    if (tabIcon != null) {
                        tabIcon.setColorFilter(makeColorFilter(getSelectedTabColor()));
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    Drawable tabIcon = tab.getIcon();
                    if (tabIcon != null) {
                        tabIcon.setColorFilter(makeColorFilter(getInactiveColor()));
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Tab was reselected (already active)
                }
            });
        }
    }

    private TabPage createBackgroundTab() {
        ViewGroup layout = createPaddedLayout(0);

        TabPage tab = new TabPage(layout);

        tab.setIcon(Drawables.ic_background);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            RecyclerView recyclerView = new RecyclerView(activity);
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            recyclerView.setPadding(
                    dpToPx(1),
                    dpToPx(1),
                    dpToPx(1),
                    dpToPx(1));
            recyclerView.setHasFixedSize(true);

            GridLayoutManager llm =
                    new GridLayoutManager(getActivity(), 4);
            recyclerView.setLayoutManager(llm);

            AssetList assets = getBackgroundAssets();

            swatchAdapter = new BackgroundAdapter(
                    getActivity(),
                    getLibrary(),
                    assets);
            swatchAdapter.setHighlightColor(getAccentColor());

            swatchAdapter.setOnItemClickListener(new BackgroundAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Clears any stuck pending render so that choosing a background always
                    // redraws. Position 0 is handled as the entry that opens the image picker, and
                    // any other position selects that asset.
                    renderPending = false;
                    if (position == 0) {
                        openPicker();
                    } else {
                        AssetItem item = swatchAdapter.getItem(position);
                        getEditState().setBackground(ImageSource.ASSETS, item.getFilename());
                        recycleBitmaps();
                        renderPreview();
                    }
                }
            });

            recyclerView.setAdapter(swatchAdapter);

            layout.addView(recyclerView);
        }

        return tab;
    }

    private void addAlignButtons(LinearLayout tabLayout) {
        LinearLayout buttonLayout = new LinearLayout(getActivity());
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        // The left, centre and right buttons keep this order even in right-to-left layouts, so
        // their positions match their meaning.
        buttonLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        alignLeftButton = createIconButton(Drawables.ic_align_left);
        buttonLayout.addView(alignLeftButton);

        alignCenterButton = createIconButton(Drawables.ic_align_center);
        buttonLayout.addView(alignCenterButton);

        alignRightButton = createIconButton(Drawables.ic_align_right);
        buttonLayout.addView(alignRightButton);

        alignLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEditState().setAlignment(TextAlignment.LEFT);
                updateButtonStates();
                renderPreview();
            }
        });

        alignCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEditState().setAlignment(TextAlignment.CENTER);
                updateButtonStates();
                renderPreview();
            }
        });

        alignRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEditState().setAlignment(TextAlignment.RIGHT);
                updateButtonStates();
                renderPreview();
            }
        });

        tabLayout.addView(buttonLayout);
    }

    private void addReferenceStyleButtons(LinearLayout tabLayout) {
        LinearLayout buttonLayout = new LinearLayout(getActivity());
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);

        referenceBoldButton = createIconButton(Drawables.ic_bold);
        buttonLayout.addView(referenceBoldButton);

        referenceItalicButton = createIconButton(Drawables.ic_italic);
        buttonLayout.addView(referenceItalicButton);

        referenceBoldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEditState().setReferenceBold(!getEditState().isReferenceBold());
                updateButtonStates();
                renderPreview();
            }
        });

        referenceItalicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEditState().setReferenceItalic(!getEditState().isReferenceItalic());
                updateButtonStates();
                renderPreview();
            }
        });

        tabLayout.addView(buttonLayout);
    }

    private void addStyleButtons(LinearLayout tabLayout) {
        LinearLayout buttonLayout = new LinearLayout(getActivity());
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);

        boldButton = createIconButton(Drawables.ic_bold);
        buttonLayout.addView(boldButton);

        italicButton = createIconButton(Drawables.ic_italic);
        buttonLayout.addView(italicButton);

        boldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEditState().setBold(!getEditState().isBold());
                updateButtonStates();
                renderPreview();
            }
        });

        italicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEditState().setItalic(!getEditState().isItalic());
                updateButtonStates();
                renderPreview();
            }
        });

        tabLayout.addView(buttonLayout);
    }

    private void addEffectButtons(LinearLayout tabLayout) {
        LinearLayout buttonLayout = new LinearLayout(getActivity());
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);

        noEffectButton = createIconButton(Drawables.ic_effect_none);
        buttonLayout.addView(noEffectButton);

        shadowButton = createIconButton(Drawables.ic_effect_shadow);
        buttonLayout.addView(shadowButton);

        glowButton = createIconButton(Drawables.ic_effect_glow);
        buttonLayout.addView(glowButton);

        noEffectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEditState().setEffect(TextEffect.NONE);
                updateButtonStates();
                renderPreview();
            }
        });

        shadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEditState().setEffect(TextEffect.SHADOW);
                updateButtonStates();
                renderPreview();
            }
        });

        glowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEditState().setEffect(TextEffect.GLOW);
                updateButtonStates();
                renderPreview();
            }
        });

        tabLayout.addView(buttonLayout);
    }

    private TabPage createFontTab() {
        ViewGroup layout = createTabLayout();

        TabPage tab = new TabPage(layout);

        tab.setIcon(CommonDrawables.ic_font);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            RecyclerView recyclerView = new RecyclerView(activity);
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager llm = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(llm);

            // With no book, or with no font set for the chapter, a null name list is passed to the
            // adapter.
            List<String> nameList = null;

            if (book != null) {
                FontSet fontSet = book.getFontSet(chapter);
                nameList = fontSet != null ? fontSet.getFontNames() : null;
            }

            fontAdapter = new FontListAdapter(
                    recyclerView,
                    activity,
                    getLibrary(),
                    nameList);
            fontAdapter.setTextColor(getPrimaryTextColor());
            fontAdapter.setHighlightColor(getAccentColor());

            fontAdapter.setOnFontSelectedListener(new FontListAdapter.OnFontSelectedListener() {
                @Override
                public void onFontSelected(View itemView, String font) {
                    getEditState().setFontName(font);
                    loadFont();
                    renderPreview();
                }
            });

            recyclerView.setAdapter(fontAdapter);

            layout.addView(recyclerView);
        }

        return tab;
    }

    private TabPage createAlignmentTab() {
        LinearLayout layout = createTabLayout();

        TabPage tab = new TabPage(layout);

        tab.setIcon(Drawables.ic_align_center);

        addAlignButtons(layout);

        lineHeightSlider = createSlider(layout, CommonDrawables.ic_line_height);
        textScaleSlider = createSlider(layout, Drawables.ic_text_width);

        return tab;
    }

    private TabPage createStyleTab() {
        LinearLayout layout = createTabLayout();

        TabPage tab = new TabPage(layout);

        tab.setIcon(CommonDrawables.ic_text_size);

        addStyleButtons(layout);

        fontSizeSlider = createSlider(layout, CommonDrawables.ic_text_size);

        // hasShadowSupport always returns true, so the letter spacing slider is always created.
        if (hasShadowSupport()) {
            letterSpacingSlider = createSlider(layout, Drawables.ic_letter_spacing);
        }

        return tab;
    }

    private boolean hasShadowSupport() {
        return true;
    }

    private boolean hasFontChoices() {
        return getLibrary().getConfig().getFonts().getCount() > 1;
    }

    private TabPage createColorTab() {
        LinearLayout layout = createTabLayout();

        // The colour tab is a row. Weights 0.9 and 1.1 give the saturation-value square 45 % of
        // the width and give the hue bar and opacity slider the other 55 %.
        layout.setOrientation(LinearLayout.HORIZONTAL);

        TabPage tab = new TabPage(layout);

        tab.setIcon(Drawables.ic_text_color);

        LinearLayout colorLayout = new LinearLayout(getActivity());
        colorLayout.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                0.9f));
        colorLayout.setPadding(
                dpToPx(18),
                dpToPx(6),
                dpToPx(6),
                dpToPx(12));
        colorLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(colorLayout);

        // The picker bitmaps need real view sizes, so they are redrawn whenever layout gives the
        // views a size.
        colorLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateSaturationBitmap();
            }
        });

        svPickerView = new ImageView(getActivity());
        LinearLayout.LayoutParams svParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        svPickerView.setLayoutParams(svParams);
        svPickerView.setScaleType(ImageView.ScaleType.FIT_XY);
        colorLayout.addView(svPickerView);
        svPickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                // Down and move both pick a colour, so dragging across the square recolours the
                // text continuously.
                if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE) {
                    int color = pickSaturationValue((int) e.getX(), (int) e.getY());
                    getEditState().setTextColor(color);
                    updateSaturationBitmap();
                    renderPreview();
                    return true;
                }
                return false;
            }
        });

        LinearLayout sliderLayout = new LinearLayout(getActivity());
        sliderLayout.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.1f));
        sliderLayout.setPadding(0, dpToPx(8), dpToPx(10), 0);
        sliderLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(sliderLayout);

        sliderLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateHueBitmap();
            }
        });

        huePickerView = new ImageView(getActivity());
        LinearLayout.LayoutParams hueParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        huePickerView.setLayoutParams(hueParams);
        huePickerView.setScaleType(ImageView.ScaleType.FIT_XY);

        sliderLayout.addView(huePickerView);
        huePickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE) {
                    // A hue change keeps the current saturation and value, and it also redraws the
                    // square, whose gradient depends on the hue.
                    hue = hueFromX((int) e.getX());
                    setTextColorHue(hue);
                    updateHueBitmap();
                    updateSaturationBitmap();
                    renderPreview();
                    return true;
                }
                return false;
            }
        });

        opacitySlider =
                createSliderRow(
                        sliderLayout,
                        Drawables.ic_opacity,
                        dpToPx(4),
                        dpToPx(12));

        return tab;
    }

    /**
     * Maps a touch in the square to a colour. x gives saturation and y gives value, inside an 8 dp
     * margin and clamped to 0–1. Example: view 600 px wide with a 24 px margin and x = 300 gives
     * 276 / 552 = 0.5 saturation. Touching the top margin edge gives value 1. The saturation is
     * also kept in the field.
     */
    private int pickSaturationValue(int x, int y) {
        int margin = dpToPx(8);
        float width = svPickerView.getWidth();
        float doubleMargin = margin * 2.0F;
        saturation = Math.min(1.0F, Math.max(0.0F, (x - margin) / (width - doubleMargin)));
        float value = Math.max(0.0F, Math.min(1.0F, 1.0F - (y - margin) / (svPickerView.getHeight() - doubleMargin)));
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    /**
     * Maps an x in the hue bar to 0–360 degrees inside a 16 dp margin, in integer arithmetic.
     * Example: a 400 px bar with a 48 px margin leaves 304 px, and x = 200 gives 152 × 360 / 304 =
     * 180. Touches in the left margin give 0.
     */
    private int hueFromX(int x) {
        int width = huePickerView.getWidth() - getHueMargin() * 2;
        return Math.max(0, Math.min((x - getHueMargin()) * 360 / width, 360));
    }

    private int getHueMargin() {
        return dpToPx(16);
    }

    private float[] getCurrentHsv() {
        float[] hsv = new float[3];
        Color.colorToHSV(getTextColorValue(), hsv);
        // A black colour has no saturation of its own, so keep the last picked one
        if (hsv[2] == 0.0F) {
            hsv[1] = saturation;
        }
        return hsv;
    }

    /**
     * Returns the text colour as an int, or white when the stored value does not parse.
     */
    private int getTextColorValue() {
        return ResourceUtils.parseColor(getEditState().getTextColor(), Color.WHITE);
    }

    /**
     * Replaces only the hue of the current text colour, so brightness and saturation chosen in the
     * square are kept.
     */
    private void setTextColorHue(int value) {
        float[] hsv = getCurrentHsv();
        hsv[0] = value;
        int color = Color.HSVToColor(hsv);
        getEditState().setTextColor(color);
    }

    private void updateHueBitmap() {
        if (huePickerView.getWidth() > 0) {
            Bitmap bitmap = createHueBar(huePickerView.getWidth());
            huePickerView.setImageBitmap(bitmap);
        }
    }

    private void updateSaturationBitmap() {
        if (svPickerView.getWidth() > 0 && svPickerView.getHeight() > 0) {
            Bitmap bitmap = createSaturationBitmap(svPickerView.getWidth(), svPickerView.getHeight());
            svPickerView.setImageBitmap(bitmap);
        }
    }

    /**
     * Builds a 361 × 1 strip with one fully saturated, full-value pixel per degree from 0 to 360.
     * createHueBar stretches it across the bar.
     */
    private Bitmap createHueStrip() {
        Bitmap bitmap = Bitmap.createBitmap(361, 1, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[361];
        float[] hsv = new float[3];
        hsv[1] = 1.0F;
        hsv[2] = 1.0F;
        int index = 0;
        for (int degree = 0; degree <= 360; degree++) {
            hsv[0] = degree;
            pixels[index] = Color.HSVToColor(hsv);
            index++;
        }
        bitmap.setPixels(pixels, 0, 361, 0, 0, 361, 1);
        return bitmap;
    }

    /**
     * Draws the hue strip inset by the hue margin, then a filled marker at the current hue with an
     * outline. Example: hue 180 on a 400 px bar with a 48 px margin puts the marker at 180 / 360 ×
     * 304 + 48 = 200. The strip and the output bitmap are created once and reused.
     */
    private Bitmap createHueBar(int width) {
        int height = dpToPx(36);
        if (hueStripBitmap == null) {
            hueStripBitmap = createHueStrip();
        }
        int padding = dpToPx(6);
        int margin = getHueMargin();
        if (huePickerBitmap == null) {
            huePickerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(huePickerBitmap);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        Rect dst = new Rect(margin, padding, width - margin, height - padding);
        canvas.drawBitmap(hueStripBitmap, null, dst, null);

        int markerX = (int) (hue / 360.0F * (width - margin * 2) + margin);
        Paint paint = new Paint();
        float[] hsv = {hue, 1.0F, 1.0F};
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.HSVToColor(hsv));
        RectF marker = new RectF(markerX - dpToPx(6), dpToPx(3), markerX + dpToPx(6), height - dpToPx(3));
        canvas.drawRoundRect(marker, dpToPx(3), dpToPx(3), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getSecondaryTextColor());
        paint.setStrokeWidth(ResourceUtils.toPixels(getContext(), 2.5F));
        canvas.drawRoundRect(marker, dpToPx(3), dpToPx(3), paint);

        return huePickerBitmap;
    }

    /**
     * Builds a 101 × 101 gradient for the current hue with saturation across and value down,
     * stretches it into the view inside an 8 dp margin, and marks the current colour. The output
     * bitmap is re-created only when the view size changes.
     */
    private Bitmap createSaturationBitmap(int width, int height) {
        if (svGradientBitmap == null) {
            svGradientBitmap = Bitmap.createBitmap(101, 101, Bitmap.Config.ARGB_8888);
        }
        float[] hsv = getCurrentHsv();
        int margin = dpToPx(8);

        // Saturation runs left to right, value from top to bottom
        int[] pixels = new int[10201];
        float[] pixelHsv = new float[3];
        int index = 0;
        for (int value = 100; value >= 0; value--) {
            for (int sat = 0; sat <= 100; sat++) {
                pixelHsv[0] = hue;
                pixelHsv[1] = sat / 100.0F;
                pixelHsv[2] = value / 100.0F;
                pixels[index] = Color.HSVToColor(pixelHsv);
                index++;
            }
        }
        svGradientBitmap.setPixels(pixels, 0, 101, 0, 0, 101, 101);

        if (svPickerBitmap != null && (svPickerBitmap.getWidth() != width || svPickerBitmap.getHeight() != height)) {
            svPickerBitmap.recycle();
            svPickerBitmap = null;
        }
        if (svPickerBitmap == null) {
            svPickerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(svPickerBitmap);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        Rect dst = new Rect(margin, margin, width - margin, height - margin);
        canvas.drawBitmap(svGradientBitmap, null, dst, null);

        float currentSaturation = hsv[1];
        int doubleMargin = margin * 2;
        // The marker's y comes from value, inverted so that full value sits at the top. Its x
        // comes from saturation. Example: value 0.75 on a 400 px view with 16 px of total margin
        // gives 0.25 × 384 + 8 = 104.
        int markerY = (int) ((1.0F - hsv[2]) * (height - doubleMargin) + margin);
        int radius = dpToPx(6);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getTextColorValue());
        float markerX = (int) (currentSaturation * (width - doubleMargin) + margin);
        canvas.drawCircle(markerX, markerY, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        // A black outline is used on pale, bright colours, where white would not show, and a white
        // outline otherwise.
        paint.setColor(hsv[1] < 0.4 && hsv[2] > 0.6 ? Color.BLACK : Color.WHITE);
        paint.setStrokeWidth(dpToPx(3));
        canvas.drawCircle(markerX, markerY, radius, paint);

        return svPickerBitmap;
    }

    private TabPage createEffectTab() {
        LinearLayout layout = createTabLayout();

        TabPage tab = new TabPage(layout);

        tab.setIcon(Drawables.ic_effect_shadow);

        addEffectButtons(layout);
        effectSizeSlider = createSlider(layout, Drawables.ic_effect_size);

        return tab;
    }

    private TabPage createAdjustmentTab() {
        LinearLayout layout = createTabLayout();

        TabPage tab = new TabPage(layout);

        tab.setIcon(Drawables.ic_brightness);

        brightnessSlider = createSlider(layout, Drawables.ic_brightness);
        contrastSlider = createSlider(layout, Drawables.ic_contrast);
        saturationSlider = createSlider(layout, Drawables.ic_saturation);

        return tab;
    }

    private TabPage createBlurTab() {
        LinearLayout layout = createTabLayout();

        TabPage tab = new TabPage(layout);

        tab.setIcon(Drawables.ic_blur);

        blurSlider = createSlider(layout, Drawables.ic_blur);

        return tab;
    }

    private TabPage createReferenceTab() {
        LinearLayout layout = createTabLayout();

        TabPage tab = new TabPage(layout);

        tab.setIcon(Drawables.ic_reference);

        addReferenceStyleButtons(layout);

        referenceSizeSlider = createSlider(layout, CommonDrawables.ic_text_size);

        return tab;
    }

    /**
     * Maps slider progress 0–100 linearly onto lowValue to highValue. Example: progress 50 for
     * line height -20 to 100 gives -20 + 50 × 120 / 100 = 40.
     */
    private float mapPercent(int progress, float lowValue, float highValue) {
        return lowValue + (progress * (highValue - lowValue)) / 100;
    }

    /**
     * Truncates toward zero. Example: brightness progress 33 gives -100 + 66 = -34.
     */
    private int mapPercentInt(int progress, float lowValue, float highValue) {
        return (int) mapPercent(progress, lowValue, highValue);
    }

    /**
     * Shows a progress dialog that cannot be measured, titled for sharing when mediaType is 2 and
     * for saving otherwise. Its Cancel button closes the dialog and navigates back.
     */
    private void showVideoProgress(int mediaType) {
        String title = translate(
                mediaType == 2 ?
                        "Share_Video" :
                        "Text_On_Image_Save_Video");
        String msg = translate("Video_Creating_Video");
        DialogOptions options =
                new DialogOptions(
                        title,
                        msg
                );

        options.setProgressStyle(ProgressStyle.INDETERMINATE);
        options.setButtons(EnumSet.of(DialogButton.CANCEL));

        options.setListener(new DialogListener() {
            @Override
            public void onButtonClicked(AppDialog dialog, DialogButton result) {
                if (result == DialogButton.CANCEL) {
                    finishAndExit();
                }
            }
        });

        showProgressDialog(options);
    }

    private void showSavedMessage(String destinationFile) {
        PathUtils.notifySaved(getHostActivity(), destinationFile);
    }

    private void finishAndExit() {
        dismissDialog();

        getHostActivity().getNavigator().goBack();
    }

    /**
     * Runs the download as an AudioDownloadTask, which on completion updates the audio repository
     * and notifies the item's listener.
     */
    @Override
    protected void startDownload(DownloadItem downloadItem, String cacheKey, AudioItem item) {
        downloadTask = new AudioDownloadTask(downloadItem, item);

        downloadTask.execute(downloadItem.getUrl(), cacheKey);
    }

    @Override
    public int getCompressionQuality() {
        return 75;
    }

    /**
     * Re-tints every toggle and choice button to match the settings. Buttons whose tab was not
     * built are still null and are skipped.
     */
    private void updateButtonStates() {
        TextOnImageSettings state = getEditState();

        if (alignLeftButton != null) {
            setButtonIcon(alignLeftButton, Drawables.ic_align_left, state.getAlignment() == TextAlignment.LEFT);
        }
        if (alignCenterButton != null) {
            setButtonIcon(alignCenterButton, Drawables.ic_align_center, state.getAlignment() == TextAlignment.CENTER);
        }
        if (alignRightButton != null) {
            setButtonIcon(alignRightButton, Drawables.ic_align_right, state.getAlignment() == TextAlignment.RIGHT);
        }
        if (boldButton != null) {
            setButtonIcon(boldButton, Drawables.ic_bold, state.isBold());
        }
        if (italicButton != null) {
            setButtonIcon(italicButton, Drawables.ic_italic, state.isItalic());
        }
        if (noEffectButton != null) {
            setButtonIcon(noEffectButton, Drawables.ic_effect_none,
                    state.getEffect() == TextEffect.NONE);
        }
        if (shadowButton != null) {
            setButtonIcon(shadowButton, Drawables.ic_effect_shadow,
                    state.getEffect() == TextEffect.SHADOW);
        }
        if (glowButton != null) {
            setButtonIcon(glowButton, Drawables.ic_effect_glow,
                    state.getEffect() == TextEffect.GLOW);
        }

        if (referenceBoldButton != null) {
            setButtonIcon(referenceBoldButton, Drawables.ic_bold, state.isReferenceBold());
        }
        if (referenceItalicButton != null) {
            setButtonIcon(referenceItalicButton, Drawables.ic_italic, state.isReferenceItalic());
        }
    }

    /**
     * Pushes the whole settings object into every control. It must run after setupTabs, because
     * the sliders and buttons are created there.
     */
    private void refreshAllControls() {
        TextOnImageSettings state = getEditState();

        updateButtonStates();
        updateSliders(state);
        updateHueBitmap();
        updateSaturationBitmap();

        if (fontAdapter != null) {
            fontAdapter.setSelectedFont(state.getFontName());
        }
    }

    /**
     * Each range here must equal the one used for the same slider in applySliderValue, which maps
     * progress back into settings.
     */
    private void updateSliders(TextOnImageSettings state) {
        if (fontSizeSlider != null) {
            setSliderPercent(
                    fontSizeSlider,
                    state.getFontSize(),
                    getMinFontSize(),
                    getMaxFontSize());
        }
        if (letterSpacingSlider != null) {
            setSliderPercent(letterSpacingSlider, state.getLetterSpacing(), 0, 0.2f);
        }
        if (lineHeightSlider != null) {
            setSliderPercent(lineHeightSlider, state.getLineHeight(), -20, 100);
        }
        syncTextScaleSlider();

        if (opacitySlider != null) {
            setSliderPercent(opacitySlider, state.getOpacity(), 50, 100);
        }
        if (brightnessSlider != null) {
            setSliderPercent(brightnessSlider, state.getBrightness(), -100, 100);
        }
        if (contrastSlider != null) {
            setSliderPercent(contrastSlider, state.getContrast(), -80, 80);
        }
        if (saturationSlider != null) {
            setSliderPercent(saturationSlider, state.getSaturation(), -100, 100);
        }
        if (blurSlider != null) {
            setSliderPercent(blurSlider, state.getBlur(), 0, 10);
        }
        if (effectSizeSlider != null) {
            setSliderPercent(effectSizeSlider, state.getEffectSize(), 0, 0.2f);
        }
        if (referenceSizeSlider != null) {
            setSliderPercent(referenceSizeSlider, state.getReferenceSize(), 40, 100);
        }
    }

    private void addListeners() {
        // Every touch on the preview goes to both detectors. Returning true keeps the gesture
        // stream coming to this listener.
        previewImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);

                scaleDetector.onTouchEvent(event);

                return true;
            }
        });
    }

    private TextOnImageSettings getEditState() {
        return editState;
    }

    private EditorActivity getEditorActivity() {
        return (EditorActivity) getHostActivity().getActiveHost();
    }

    /**
     * Uses the system photo picker where it is available, and falls back to a legacy content
     * chooser otherwise.
     */
    private void openPicker() {
        if (isPhotoPickerAvailable()) {
            launchPhotoPicker();
        } else {
            pickImageLegacy();
        }
    }

    /**
     * The launcher is registered in onCreateView only when the photo picker is available, which is
     * the only case in which openPicker calls this.
     */
    private void launchPhotoPicker() {
        photoPickerLauncher.launch(
                new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build()
        );
    }

    /**
     * Opens a content chooser limited to JPEG and PNG images, but only after the permission
     * request for tag 210 returns true. The result comes back to the activity with request code
     * 2000.
     */
    private void pickImageLegacy() {
        if (getPermissions().requestAccess(210)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*"); // limit to images only
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
                    "image/jpeg",
                    "image/png"
            });
            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivityForResult(intent, 2000);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement OnSelectedTextListener. Otherwise attaching fails at
        // once with a ClassCastException that names the activity.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            try {
                selectionListener = (OnSelectedTextListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(
                        activity +
                                " must implement OnSelectedTextListener");
            }
        }
    }

    /**
     * Reads the arguments first, then creates the settings and loads the font, and only then
     * builds views. Each later step reads editState or typeface. autoFitPending is set again just
     * before the first render, so each new view fits the text to the preview.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.fragment_text_on_image, container, false);

        rootView = view;

        Bundle arguments = getArguments();
        if (arguments != null) {
            text = arguments.getString("text");
            referenceText = arguments.getString("ref-text");
            String key = arguments.getString("reference");
            reference = new Reference(key);
            // book stays null for an unknown book id, and chapter is set only when the book is
            // found.
            book = getLibrary().getBook(reference.getBookId());
            if (book != null) {
                chapter = book.getChapter(reference.getChapterId());
            }
        }

        loadDefaults();
        cachedState = null;
        loadBookFont();

        photoPickerLauncher = isPhotoPickerAvailable() ?
                registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> onImagePicked(uri)) :
                null;

        initView();

        previewImage = view.findViewById(Ids.preview_image);
        previewImage.setAdjustViewBounds(true);

        addListeners();

        gestureDetector = new GestureDetectorCompat(previewImage.getContext(), new GestureListener());
        scaleDetector = new ScaleGestureDetector(previewImage.getContext(), new ScaleListener());

        setupTabs();
        refreshAllControls();
        autoFitPending = true;
        resizePreview();
        renderPreview();

        return view;
    }

    /**
     * Builds the video at once when the requested audio file already has a local path. Otherwise
     * it passes the request on to be processed and downloaded.
     */
    @Override
    protected void onAudioRequest(AudioRequest request,
                                  boolean forVideo,
                                  AudioItem item) {
        AudioSource source = getAudioSource(request.getAudioFile());
        String audioPath = getVideoCreator().findAudioPath(
                request.getBook(),
                source,
                request.getAudioFile().getFilename());
        if (StringUtils.isNotEmpty(audioPath)) {
            showVideoProgress(mediaType);
            createVideo(
                    chapter.getSection(reference.getSectionNumber()).getAudioInfo(),
                    audioPath,
                    mediaType);
        } else {
            processAudioRequest(request, true, item);
        }
    }

    /**
     * Starts or offers a download only while the UI is ready and the network is up. Whether the
     * user is asked first depends on the auto-download setting. Without a network a message is
     * shown.
     */
    private void requestAudio(AudioDownload download) {
        if (isUiReady()) {
            Context context = requireContext();
            if (DeviceUtils.isNetworkAvailable(context)) {
                if (isAutoDownload()) {
                    startAudioDownload(download);
                } else {
                    promptAudioDownload(download);
                }
            } else {
                String message = translate("Audio_Download_Connect");
                showMessage(message);
            }
        }
    }

    public void shareVideo() {
        saveVideo(2);
    }

    public void shareImage() {
        saveImage(2);
    }

    public void saveImageToGallery() {
        saveImage(1);
    }

    public void saveVideoToGallery() {
        saveVideo(1);
    }

    /**
     * Creates a video of the current image with the passage's audio, for mediaType 1 (gallery) or
     * 2 (share). The feature for the chosen tag must be enabled and its permission granted. The
     * audio check then either builds the video or downloads the audio first.
     */
    public void saveVideo(int mediaType) {
        int tag = mediaType == 2 ? 206 : 209;
        PermissionManager permissions = getPermissions();
        boolean hasPermission = permissions.isFeatureEnabled(tag);
        this.mediaType = mediaType;
        if (hasPermission) {
            hasPermission = permissions.hasPermission(tag);
        }
        if (hasPermission) {
            showVideoProgress(mediaType);
            AudioInfo audioInfo = chapter.getSection(reference.getSectionNumber()).getAudioInfo();
            checkAudioAvailable(audioInfo, new AudioCheckCallback() {
                @Override
                public void onAudioNotFound(AudioDownload download) {
                    // Missing audio is handled like a needed download.
                    onDownloadNeeded(download);
                }

                @Override
                public void onDownloadFailed(AudioDownload download) {
                    dismissDialog();
                    String relativePath = download.getAudioFile().getFilename();
                    showDownloadError(relativePath);
                }

                @Override
                public void onDownloadNeeded(AudioDownload download) {
                    dismissDialog();
                    // Once the download completes, the progress dialog is shown again and the
                    // video is built from the downloaded file.
                    download.setOnCompleteListener(new OnDownloadCompleteListener() {
                        @Override
                        public void onDownloadComplete() {
                            showVideoProgress(mediaType);
                            onAudioReady(download);
                        }
                    });
                    requestAudio(download);
                }

                @Override
                public void onAudioReady(AudioDownload download) {
                    String path = download.getAudioFile().getPath();
                    createVideo(audioInfo, path, mediaType);
                }
            });
        }
    }

    /**
     * Saves the composed image as a JPEG, then shares it when mediaType is 2 or reports it to the
     * editor activity when it is 1. With scoped storage, the file name comes from the reference
     * and the image goes through the media store. Otherwise it is written to the export path,
     * whose directories are created first.
     */
    public void saveImage(int mediaType) {
        int tag = mediaType == 2 ? 205 : 204;
        PermissionManager permissions = getPermissions();
        boolean hasPermission = permissions.isFeatureEnabled(tag);
        if (hasPermission) {
            hasPermission = permissions.hasPermission(tag);
        }
        if (hasPermission) {
            String shareFile = getExportFilePath(reference, "jpg");
            Uri uri;
            if (DeviceUtils.usesScopedStorage()) {
                shareFile = getExportFileName(reference) + ".jpg";
                uri = saveImageToUri(shareFile);
            } else {
                FileUtils.makeDirectories(FileUtils.getParentPath(shareFile));
                if (saveBitmapFile(shareFile)) {
                    uri = getFileHelper().getUriForFile(new File(shareFile));
                    showSavedMessage(shareFile);
                } else {
                    uri = null;
                }
            }
            if (uri != null) {
                if (mediaType == 2) {
                    ShareHelper shareHelper = new ShareHelper(getActivity(), getShareSettings());
                    logShare("image", reference);
                    String shareName = getShareName();
                    shareHelper.shareFile(translate("Share_Image"), uri, shareName);
                } else {
                    // The editor gets the media store uri only under scoped storage. Otherwise it
                    // gets null alongside the file path.
                    Uri downloadUri = DeviceUtils.usesScopedStorage() ? uri : null;
                    getEditorActivity().onImageSaved(shareFile, downloadUri);
                }
            }
        }
    }

    private String getShareName() {
        return getLibrary().getShareText(reference);
    }

    /**
     * The double tap on the preview asks the host for the text editor only when there is a book
     * and the book enables the text editing feature.
     */
    private void openTextEditor() {
        if ((book != null) &&
                book.getFeatures().isEnabled("bc-allow-text-on-image-edit-text")) {
            selectionListener.onEditTextRequested(book, chapter, text, referenceText);
        }
    }

    /**
     * Menu codes 200–203 select save image, save video, share image and share video. Other codes
     * are ignored.
     */
    public void onMenuAction(int item) {
        switch (item) {
            case 200:
                saveImageToGallery();
                break;
            case 201:
                saveVideoToGallery();
                break;
            case 202:
                shareImage();
                break;
            case 203:
                shareVideo();
                break;
        }
    }

    /**
     * Asks before downloading. Yes starts the download, and any other button just closes the
     * dialog.
     */
    private void promptAudioDownload(AudioDownload download) {
        String title = translate("Audio_Download_Title");
        String message = translate("Audio_Download_Confirm");
        EnumSet<DialogButton> buttons = EnumSet.of(DialogButton.YES, DialogButton.NO);
        DialogListener responder = new DialogListener() {
            @Override
            public void onButtonClicked(AppDialog dialog, DialogButton button) {
                if (button == DialogButton.YES) {
                    startAudioDownload(download);
                } else {
                    dismissDialog();
                }
            }
        };

        DialogOptions options = new DialogOptions(title, message);
        options.setButtons(buttons);
        options.setListener(responder);
        showDialog(options);
    }

    /**
     * Nothing is downloaded when no audio info is found.
     */
    private void startAudioDownload(AudioDownload download) {
        AudioSettings audioSettings = getAudioSettings();
        AudioInfo audioInfo = findAudioInfo(chapter, audioSettings);
        if (audioInfo != null) {
            AudioRequest request = new AudioRequest(
                    book,
                    chapter,
                    audioInfo.getFilename(),
                    audioInfo.getSource());
            downloadAudio(request, true, download);
        }
    }

    private void createVideo(AudioInfo audioInfo,
                             String audioPath,
                             int mediaType) {
        String outputFile = PathUtils.combine(getTempFolder(), "output.m4a");
        VideoCreator.ProgressListener listener = new VideoCreator.ProgressListener() {
        };

        if (audioPath.startsWith("content://")) {
            Uri uri = Uri.parse(audioPath);
            getFileHelper().prepareTempFolder();
            audioPath = getFileHelper().getPathFromUri(uri);
        }

        getVideoCreator().createVideo(reference, audioInfo, audioPath, outputFile, listener, false);
    }

    /**
     * An empty path keeps the current background, but the cached bitmaps are still dropped and the
     * image is redrawn from its source.
     */
    public void onImageSelected(String assetPath) {
        if (StringUtils.isNotEmpty(assetPath)) {
            getEditState().setBackground(ImageSource.STORAGE, assetPath);
        }
        recycleBitmaps();

        renderPreview();
    }

    /**
     * Checks for a reference key in the arguments, not for reference text.
     */
    public boolean hasReferenceText() {
        Bundle arguments = getArguments();
        return arguments != null &&
                StringUtils.isNotEmpty(arguments.getString("reference"));
    }

    /**
     * Also writes the new text into the arguments, so a view created later shows it. No auto-fit
     * runs here, so the font size is kept.
     */
    public void setText(String text, String referenceText) {
        this.text = text;
        this.referenceText = referenceText;

        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putString("text", this.text);
            arguments.putString("ref-text", this.referenceText);
        }

        renderPreview();
    }

    /**
     * Starts from a fresh settings object, so every view creation drops earlier edits. Config
     * values only turn bold and italic on. A colour that fails to parse becomes white. The colour
     * pickers start at that colour's hue.
     */
    private void loadDefaults() {
        editState = new TextOnImageSettings();

        String fontWeight = getAppConfig().getPropertyValue("ui.text-on-image", "font-weight");
        if (StringUtils.isNotEmpty(fontWeight) && fontWeight.equals("bold")) {
            editState.setBold(true);
        }

        String fontStyle = getAppConfig().getPropertyValue("ui.text-on-image", "font-style");
        if (StringUtils.isNotEmpty(fontStyle) && fontStyle.equals("italic")) {
            editState.setItalic(true);
        }

        String colorValue = getAppConfig().getColorValue("ui.text-on-image", "color");
        if (StringUtils.isNotEmpty(colorValue)) {
            int color = ResourceUtils.parseColor(colorValue, Color.WHITE);
            editState.setTextColor(color);
        }
        hue = (int) getCurrentHsv()[0];
    }

    private float getMaxFontSize() {
        return maxFontSize;
    }

    private float getMinFontSize() {
        return 3.0f;
    }

    /**
     * Hands the picked file's path to the host listener. A null uri means the picker was
     * cancelled, and it is only logged.
     */
    private void onImagePicked(Uri uri) {
        if (uri != null) {
            String path = getFileHelper().getPathFromUri(uri);
            Log.d("AB-PhotoPicker", "Selected URI: " + uri);
            Log.d("AB-PhotoPicker", "Selected Filename: " + path);
            selectionListener.onImageFileSelected(path);
        } else {
            Log.d("AB-PhotoPicker", "No media selected");
        }
    }

    private int percentToWidthPx(float percent) {
        return (int) (percent * baseBitmap.getWidth() / 100);
    }

    /**
     * Each slider is identified by reference and mapped to its own range. These ranges must match
     * the ones used in updateSliders, or a slider jumps when the controls are refreshed.
     */
    private void applySliderValue(View slider, int value) {
        TextOnImageSettings state = getEditState();

        if (slider == fontSizeSlider) {
            // The upper bound is the size found by auto-fit (maxFontSize), so this range changes
            // after each auto-fit.
            float result = mapPercent(value, getMinFontSize(), getMaxFontSize());
            state.setFontSize(SizeUnit.PERCENT, result);
        } else if (slider == letterSpacingSlider) {
            float result = mapPercent(value, 0, 0.2f);
            state.setLetterSpacing(result);
        } else if (slider == lineHeightSlider) {
            int result = mapPercentInt(value, -20, 100);
            state.setLineHeight(SizeUnit.PERCENT, result);
        } else if (slider == textScaleSlider) {
            float result = mapPercent(value, 20, 100);
            setTextScale(result);
        } else if (slider == opacitySlider) {
            int result = mapPercentInt(value, 50, 100);
            state.setOpacity(result);
        } else if (slider == brightnessSlider) {
            int result = mapPercentInt(value, -100, 100);
            state.setBrightness(result);
        } else if (slider == contrastSlider) {
            int result = mapPercentInt(value, -80, 80);
            state.setContrast(result);
        } else if (slider == saturationSlider) {
            int result = mapPercentInt(value, -100, 100);
            state.setSaturation(result);
        } else if (slider == blurSlider) {
            int result = mapPercentInt(value, 0, 10);
            state.setBlur(result);
        } else if (slider == effectSizeSlider) {
            float result = mapPercent(value, 0, 0.2f);
            state.setEffectSize(result);
        } else if (slider == referenceSizeSlider) {
            int result = mapPercentInt(value, 40, 100);
            state.setReferenceSize(result);
        }
    }

    /**
     * Implemented by the host activity, which receives picked image files and requests to edit the
     * passage text.
     */
    public interface OnSelectedTextListener {
        void onImageFileSelected(String filename);

        void onEditTextRequested(BookDetails book, ChapterList chapter, String text, String referenceText);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            openTextEditor();
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        /**
         * Drags the text by the finger's movement, converted from view pixels to bitmap pixels.
         * Example: a 1080 px bitmap shown 360 px wide gives a ratio of 3, so a 10 px drag to the
         * right moves left by 30 px. Left stays between 3 % and 100 minus width minus 3 %.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!scaling) {
                if (baseBitmap != null) {
                    TextOnImageSettings state = getEditState();
                    float ratio = (float) baseBitmap.getWidth() / previewImage.getWidth();

                    int leftX = percentToWidthPx(state.getLeft());
                    leftX = leftX - (int) ((distanceX) * ratio);
                    float maxLeftPercent = 100.0f - state.getWidth() - 3.0f;
                    leftX = Math.max(leftX, percentToWidthPx(3.0f));
                    float requestedLeftPercent = pixelToPercentX(leftX);
                    requestedLeftPercent = Math.min(requestedLeftPercent, maxLeftPercent);
                    state.setLeft(requestedLeftPercent);

                    int topY = percentToPixelY(state.getTop());
                    topY = topY - (int) ((distanceY) * ratio);
                    int minTopPx = percentToPixelY(3.0f);
                    // The top stays 3 % below the upper edge and keeps the last drawn text height
                    // (textHeight) plus 3 % above the bottom. The upper bound is applied last,
                    // so when the text nearly fills the image it wins and can pull the top up to
                    // 0.
                    int maxTopPx = Math.max(0, baseBitmap.getHeight() - textHeight -
                            percentToPixelY(3.0f));
                    topY = Math.max(topY, minTopPx);
                    topY = Math.min(topY, maxTopPx);
                    float requestedTopPercent = pixelToPercentY(topY);
                    state.setTop(SizeUnit.PERCENT, requestedTopPercent);
                    // After a manual move the text is no longer anchored to a vertical position,
                    // so the percent top set here is used.
                    state.setVerticalPosition(VerticalPosition.NONE);

                    renderPreview();
                }
            }
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The new width is the current width times the pinch factor. Example: width 50 with
            // factor 1.1 gives 55.
            float percentSize = getEditState().getWidth() * detector.getScaleFactor();
            setTextScale(percentSize);
            syncTextScaleSlider();
            renderPreview();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            scaling = false;
        }
    }

    /**
     * Sets the text width in percent, capped at 100 minus left and at 97. Example: left 10 with a
     * request of 95 gives 90. Left-aligned text keeps its left edge. Centred text moves left by
     * half the growth, and right-aligned text by all of it, never below 0. Example: centred, width
     * 60 to 80, left 20 gives a new left of 10.
     */
    private void setTextScale(float value) {
        TextOnImageSettings state = getEditState();

        // Change to scale by taking into account
        // the alignment point
        float safePercentSize = value;
        float margin = 100.0f - state.getLeft();
        float safeMargin = Math.min(margin, 100.0f - 3);

        // Do not allow scaling beyond the right margin.
        safePercentSize = Math.min(safePercentSize, safeMargin);
        float percentDif = safePercentSize - state.getWidth();
        state.setWidth(safePercentSize);
        float newXPercent;

        switch (state.getAlignment()) {
            case CENTER:
                newXPercent = state.getLeft();
                percentDif /= 2;
                break;

            case RIGHT:
                newXPercent = state.getLeft();
                break;

            default:
                return;
        }

        // Change so that the start point moves back according to the scale
        // of the whole page.
        newXPercent = Math.max(newXPercent - percentDif, 0);

        state.setLeft(newXPercent);
    }

    private void syncTextScaleSlider() {
        // Keep the text scale slider in sync with the changes.
        if (textScaleSlider != null) {
            setSliderPercent(
                    textScaleSlider, getEditState().getWidth(), 20, 100);
        }
    }

    /**
     * Downloads one audio file in 512-byte chunks, without caching, using the configured timeout.
     * Local and remote names come from the download item.
     */
    private class AudioDownloadTask extends BaseFragment.DownloadTask {
        private final AudioItem audioItem;

        public AudioDownloadTask(DownloadItem downloadItem, AudioItem item) {
            super(downloadItem);

            audioItem = item;
        }

        @Override
        protected long getDelayMillis() {
            return getAppConfig().getDownloadTimeout();
        }

        @Override
        protected long getChunkSize() {
            return 512L;
        }

        @Override
        protected String getLocalName() {
            return getLocalAudioPath(getDownloadItem());
        }

        @Override
        protected String getRemoteName() {
            return getRemoteAudioPath(getDownloadItem());
        }

        @Override
        protected boolean isCacheable() {
            return false;
        }

        /**
         * Marks the repository modified even when no audio item is set. Path and availability are
         * recorded only when a local path was found, but the completion listener is notified
         * either way.
         */
        @Override
        protected void applyResult() {
            AudioRepository repo = getAudioManager().getRepository();
            repo.setModified(true);

            if (audioItem != null) {
                AudioFile audioFile = audioItem.getAudioFile();

                String localFile =
                    repo.getLocalPath(
                        audioItem,
                        null);

                if (StringUtils.isNotEmpty(localFile)) {
                    audioFile.setPath(localFile);
                    audioFile.setAvailable(true);
                }

                if (audioItem.hasOnCompleteListener()) {
                    audioItem.getOnCompleteListener().onDownloadComplete();
                }
            }
        }
    }
}
