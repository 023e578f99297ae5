/*
 * Grid adapter for choosing the block screen background: each slot pairs a drawable with a card
 * colour from two parallel arrays, and one slot stands for an image the user picks. The selected
 * index and the custom image path are read from PreferenceStore at construction. They are written
 * back on a tile click or in setCustomImage, followed by notifyItemChanged on the old and new
 * index so only those two tiles rebind. Clicks on locked slots or on the custom-image slot go to a
 * weakly held ThemeActionListener, which supplies the pro prompt and the image picker.
 */
package com.draterel.theme;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.kidzoye.parentalcontrol.R;

import com.squareup.picasso.RequestCreator;

import app.util.AnalyticsTracker;
import app.util.ClientProvider;
import app.util.PreferenceStore;

import app.ui.BaseCursorAdapter;

import java.io.File;
import java.lang.ref.WeakReference;

public class ThemeAdapter extends BaseCursorAdapter {

    // -1 marks the slot for a custom image
    public static final int[] BACKGROUND_DRAWABLES = {R.color.block_screen_bg,
            R.drawable.solid_bg, -1,
            R.drawable.gradient_one,
            R.drawable.gradient_two,
            R.drawable.gradient_three,
            R.drawable.gradient_four,
            R.drawable.gradient_five,
            R.drawable.gradient_six,
            R.drawable.gradient_seven,
            R.drawable.gradient_eight,
            R.drawable.gradient_nine,
            R.drawable.gradient_ten,
            R.drawable.gradient_eleven,
            R.drawable.gradient_twelwe};

    /**
     * Parallel to BACKGROUND_DRAWABLES: index i gives the card colour for drawable i, so both
     * arrays must keep the same length (15) and order; the custom slot's own entry is not read,
     * because the custom tile uses index 0.
     */
    public static final int[] BACKGROUND_COLORS = {R.color.gr_default,
            R.color.gr_default, R.color.gr_default,
            R.color.gr_one,
            R.color.gr_two,
            R.color.gr_three,
            R.color.gr_four,
            R.color.gr_five,
            R.color.gr_six,
            R.color.gr_seven,
            R.color.gr_eight,
            R.color.gr_nine,
            R.color.gr_ten,
            R.color.gr_eleven,
            R.color.gr_twelwe};
    private final Context context;
    private final boolean isPro;
    private final PreferenceStore settings;
    /**
     * Index of the tile showing the check mark; 0 when nothing was saved.
     */
    private int selectedTheme;
    private final WeakReference<ThemeActionListener> listener;
    /**
     * Either a string containing file: or a plain file path; null or empty shows the add-image
     * placeholder.
     */
    private String customImagePath;

    public ThemeAdapter(Context context, boolean isPro, WeakReference<ThemeActionListener> listener) {
        this.context = context;
        this.isPro = isPro;
        settings = PreferenceStore.getInstance(context);
        selectedTheme = settings.getInt("block_screen_theme", 0);
        customImagePath = settings.getString("block_screen_img", null);
        this.listener = listener;
    }

    private boolean isLocked(int position) {
        // Without pro, slots 1 and 2 (the solid_bg slot and the custom slot) are locked, while
        // slot 0 and all gradients stay open.
        return !isPro && (position == 1 || position == 2);
    }

    @Override
    public int getItemCount() {
        return BACKGROUND_DRAWABLES.length;
    }

    @Override
    public int getItemViewType(int position) {

        // Type 2 selects the custom-image layout and every other slot gets type 1;
        // onCreateViewHolder depends on these two values.
        if (BACKGROUND_DRAWABLES[position] == -1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
        if (position == selectedTheme) {
            themeViewHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            themeViewHolder.checkIcon.setVisibility(View.GONE);
        }


        if (isLocked(position)) {
            themeViewHolder.proIcon.setVisibility(View.VISIBLE);
        }else{
            themeViewHolder.proIcon.setVisibility(View.GONE);
        }


        // Only the custom slot gets this holder, because only it has view type 2.
        if (holder instanceof CustomImageViewHolder) {

            if (!TextUtils.isEmpty(customImagePath)) {
                RequestCreator request;
                // A string containing file: is parsed as a URI and anything else is treated as a
                // file path; both become a Picasso request loaded into the tile.
                if (customImagePath.contains("file:")) {
                    Uri imageUri = Uri.parse(customImagePath);
                    request = ClientProvider.getClient(context).load(imageUri);

                } else {
                    File image = new File(customImagePath);
                    request = ClientProvider.getClient(context).load(image);
                }

                //load this image in imageView
                request.into(((CustomImageViewHolder) holder).backgroundImage);

                themeViewHolder.cardView.setVisibility(View.VISIBLE);
                themeViewHolder.quoteView.setVisibility(View.VISIBLE);
            } else {
                themeViewHolder.cardView.setVisibility(View.GONE);
                themeViewHolder.quoteView.setVisibility(View.GONE);

                // The placeholder invites the user to pick an image; the card and quote overlay
                // stay hidden until an image exists.
                themeViewHolder.backgroundImage.setImageResource(R.drawable.v2_add_profile_background);
            }
            // The custom tile always uses the default colour at index 0.
            themeViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, BACKGROUND_COLORS[0]));
        } else {
            themeViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, BACKGROUND_COLORS[position]));

            themeViewHolder.backgroundImage.setImageResource(BACKGROUND_DRAWABLES[position]);
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Type 1 inflates the plain tile; any other type, in practice 2, inflates the add-image
        // layout.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_lock_background, parent, false);
            return new ThemeViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_lock_background_plus, parent, false);
            return new CustomImageViewHolder(itemView);
        }
    }


    /**
     * Called once the picker returns: stores the path, makes slot 2 the selection and persists
     * both, so the choice survives restarts. If slot 2 was already selected, the same slot is
     * refreshed twice, which reloads the new image.
     */
    public void setCustomImage(String imagePath) {
        customImagePath = imagePath;
        int previousTheme = selectedTheme;
        selectedTheme = 2;
        settings.setInt("block_screen_theme", 2);
        settings.setString("block_screen_img", imagePath);
        notifyItemChanged(previousTheme);
        notifyItemChanged(selectedTheme);
    }

    class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView backgroundImage;
        View quoteView;
        ImageView proIcon;
        View checkIcon;
        MaterialCardView cardView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            backgroundImage = itemView.findViewById(R.id.bg);
            quoteView = itemView.findViewById(R.id.quote);
            proIcon = itemView.findViewById(R.id.pro_icon);
            checkIcon = itemView.findViewById(R.id.check);
            cardView = itemView.findViewById(R.id.card);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder has no adapter position, such as during removal or layout, so
            // the click is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Locked slots only prompt for pro and log an event; the selection does not change.
            if (isLocked(position)) {
                ThemeActionListener themeActionListener = listener.get();
                if (themeActionListener != null) {
                    themeActionListener.onProRequired();
                }
                AnalyticsTracker.logEvent("Theme_nonpro_pos_" + position);
                return;
            }
            // The custom slot does not select itself here; setCustomImage makes it the selection
            // later, once an image comes back.
            if (BACKGROUND_DRAWABLES[position] == -1) {
                //Custom Image
                ThemeActionListener themeActionListener = listener.get();
                if (themeActionListener != null) {
                    themeActionListener.onCustomImageRequested();
                }
            } else {
                int old = selectedTheme;
                selectedTheme = position;
                // Persisted at once; the listener is not told about plain theme changes.
                PreferenceStore.getInstance(context).setInt("block_screen_theme", selectedTheme);
                notifyItemChanged(old);
                notifyItemChanged(selectedTheme);
            }

            // Logged for custom-slot and normal clicks, but not for locked ones, which return
            // earlier.
            AnalyticsTracker.logEvent("Theme_pos_" + position);

        }
    }

    /**
     * Exists so onBindViewHolder can tell the custom tile apart by instanceof; it adds no views of
     * its own.
     */
    class CustomImageViewHolder extends ThemeViewHolder {

        public CustomImageViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * The adapter holds this through a WeakReference, so callbacks are skipped once the listener
     * has been collected.
     */
    interface ThemeActionListener {
        void onProRequired();

        void onCustomImageRequested();
    }
}
