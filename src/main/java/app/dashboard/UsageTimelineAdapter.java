/*
 * Shows app usage rows from a cursor as a vertical timeline, one row per session, with a date
 * header whenever the day differs from the row above. Binding reads the current row, then moves
 * the shared cursor to the previous row for the header check and to the next row to choose the
 * browser expand or collapse toggle. Because of that, every handler repositions the cursor before
 * reading from it. A tap reports an expand request to a weakly held listener, toggles selection,
 * or navigates to a per-app report built from the host's date range and filter. A long press
 * starts an action mode whose single delete action removes the selected row ids; ending the mode
 * clears the selection and redraws the list.
 */
package app.dashboard;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.vipulasri.timelineview.TimelineView;
import com.kidzoye.parentalcontrol.R;
import com.draterel.AccessibilityService;
import com.draterel.home.fragments.ReportDirections;
import com.draterel.home.fragments.TimelineFragment;
import com.draterel.view.BaseActivity;

import app.ui.BaseCursorAdapter;
import app.applock.AppUsageStore;
import app.icon.AppIconUrl;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import app.util.AppRepository;
import app.util.ClientProvider;
import app.util.ResetTimeFormatter;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class UsageTimelineAdapter extends BaseCursorAdapter
        implements View.OnClickListener {

    /**
     * Held weakly; when the reference is cleared, an expand tap does nothing.
     */
    private final WeakReference<ExpandListener> listenerRef;
    private final Drawable marker;
    private final BaseActivity activity;
    private final Picasso imageLoader;
    private final DateFormat timeFormat;
    private final AppRepository appNameResolver;
    private final DateFormat dateFormat;
    /**
     * Read on each tap; if the host is gone, the tap does not navigate.
     */
    private final WeakReference<TimelineFragment.TimelineHost> fragmentRef;
    /**
     * When true, a plain tap outside action mode never opens the per-app report.
     */
    private final boolean readOnly;
    /**
     * True from onCreateActionMode until onDestroyActionMode. While it is set, a tap toggles
     * selection instead of navigating.
     */
    private boolean actionMode = false;
    /**
     * Holds _id values as strings, exactly as read from the cursor, so contains() compares them in
     * that same form. The field is not final because onActionItemClicked replaces the list.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    private final int selectedColor;
    /**
     * When false, rows with a non-zero type get the activated background unless they are selected.
     */
    private final boolean highlightEnabled;

    public UsageTimelineAdapter(BaseActivity activity, boolean readOnly, WeakReference<ExpandListener> ref,
            boolean highlightEnabled, WeakReference<TimelineFragment.TimelineHost> fragmentRef) {

        this.highlightEnabled = highlightEnabled;
        this.activity = activity;
        this.readOnly = readOnly;
        this.listenerRef = ref;
        this.appNameResolver = AppRepository.getInstance(this.activity);
        this.marker = ContextCompat.getDrawable(activity, R.drawable.marker);
        this.imageLoader = ClientProvider.getClient(this.activity);
        timeFormat = ResetTimeFormatter.getInstance(this.activity).getTimeFormat();
        this.fragmentRef = fragmentRef;
        // Uses the default locale's medium style. The formatted string serves both as the header
        // text and as the day key compared with the previous row.
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        selectedColor = ContextCompat.getColor(activity, R.color.item_selected_color);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof UsageTimelineAdapter.TimelineViewHolder) {

            TimelineViewHolder timelineViewHolder = (TimelineViewHolder) holder;
            String date = null;
            String prevDate = null;
            if (cursor.moveToPosition(position)) {
                // Only the timeline holder gets this custom binding; any other holder is bound by
                // the base adapter.
                long timeInForeground = cursor.getLong(getColumnIndex("time_in_forground"));
                long timeSpentOn = cursor.getLong(getColumnIndex("time_spent_on"));
                Calendar calendar = Calendar.getInstance();
                String packageName = cursor.getString(getColumnIndex("package_name"));
                // The "com.draterel.phone" row stands for locked-screen time: it keeps the
                // fixed marker and its stamp is used as is.
                boolean isPhone = packageName.equals("com.draterel.phone");
                int type = cursor.getInt(getColumnIndex("type"));

                if (isPhone) {
                    timelineViewHolder.title.setText(R.string.screen_locked);
                    timelineViewHolder.marker.setMarker(marker);
                    timelineViewHolder.marker.invalidate();
                    calendar.setTimeInMillis(timeSpentOn);
                } else {
                    // A type 1 row treats package_name as a web domain: it shows the domain as its
                    // title and fetches the site's favicon from Google's public favicon service.
                    // Other types resolve the app label and icon URL. In both cases the holder is
                    // the Picasso target, so the marker is replaced when the bitmap arrives.
                    if (type == 1) {
                        timelineViewHolder.title.setText(packageName);
                        imageLoader.load("https://www.google.com/s2/favicons?sz=64&domain=" + packageName)
                                .into(timelineViewHolder);
                    } else {
                        timelineViewHolder.title.setText(appNameResolver.getAppName(packageName));
                        imageLoader.load(AppIconUrl.forPackage(packageName))
                                .into(timelineViewHolder);
                    }
                    // The shown start is time_spent_on less the foreground time. For example,
                    // 10:30 minus 15 minutes gives a start of 10:15. Phone rows skip this
                    // subtraction and use their stamp as it is.
                    calendar.setTimeInMillis(timeSpentOn - timeInForeground);
                }
                date = dateFormat.format(calendar.getTime());

                String startTime = timeFormat.format(calendar.getTime());
                timelineViewHolder.startTime.setText(startTime);

                // Read as a string, in the same form that onClick and onLongClick add to
                // selectedIds.
                String packageId = cursor.getString(getColumnIndex("_id"));
                // Selection wins over the type highlight. The final branch clears the background
                // so that a recycled holder drops the colour of its previous row.
                if (selectedIds.contains(packageId)) {
                    timelineViewHolder.itemView.setBackgroundColor(selectedColor);
                } else if (type != 0 && !highlightEnabled) {
                    timelineViewHolder.itemView.setBackgroundColor(ContextCompat
                            .getColor(activity, R.color.row_activated));
                } else {
                    timelineViewHolder.itemView.setBackground(null);
                }
                String time = BaseCursorAdapter.formatDurationShort(timeInForeground);
                timelineViewHolder.lastUsed.setText(isPhone ? activity.getString(R.string.spent_on_phone, time) : time);
                // For position 0 this move fails and prevDate stays null, so the first row always
                // shows its date header. The previous row's day is worked out with the same phone
                // rule as the current row's.
                if (cursor.moveToPosition(position - 1)) {

                    long prevTimeInForeground = cursor.getLong(getColumnIndex("time_in_forground"));
                    long prevTimeSpentOn = cursor.getLong(getColumnIndex("time_spent_on"));
                    String packages = cursor.getString(getColumnIndex("package_name"));

                    if (packages.equals("com.draterel.phone")) {
                        calendar.setTimeInMillis(prevTimeSpentOn);
                    } else {
                        calendar.setTimeInMillis(prevTimeSpentOn - prevTimeInForeground);
                    }
                    prevDate = dateFormat.format(calendar.getTime());
                }

                // These stay at -1 when there is no next row, which is the last row of the list.
                long rowId = -1;
                int prevRowType = -1;
                long id = -1;
                // Reads the row below. The cursor is left on it after binding, which is why later
                // handlers move the cursor again.
                if (cursor.moveToPosition(position + 1)) {
                    rowId = cursor.getLong(getColumnIndex("_id"));
                    prevRowType = cursor.getInt(getColumnIndex("type"));
                    id = Long.parseLong(packageId);
                }
                // A browser row shows expand when there is no next row, or when the next _id is
                // more than 1 below its own. For example, id 10 above id 7 gives a gap of 3, so
                // expand is shown with tag 7, and the last row gets expand with tag -1. If the gap
                // is 1 or less (10 above 9) and the next row has type 1, it shows collapse. Rows
                // of non-browser packages show neither.
                boolean showCollapse;
                boolean showExpand;

                // Decide whether this row shows the expand or the collapse toggle
                if ((id - rowId <= 1 && rowId != -1)
                        || !AccessibilityService.browserPackages.containsKey(packageName)) {
                    showCollapse = prevRowType == 1 && AccessibilityService.browserPackages.containsKey(packageName);
                    showExpand = false;
                } else {
                    showCollapse = false;
                    showExpand = true;
                }
                if (showExpand) {
                    timelineViewHolder.expendButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.v2_ic_web, 0, R.drawable.v2_ic_chevron_down, 0);
                    // The next row's id is stored as a boxed Long. onClick casts it back and
                    // passes it to the listener as prevId.
                    timelineViewHolder.expendButton.setTag(rowId);
                    timelineViewHolder.expendButton.setVisibility(View.VISIBLE);
                } else if (showCollapse) {
                    timelineViewHolder.expendButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.v2_ic_web, 0, R.drawable.v2_ic_chevron_up, 0);
                    timelineViewHolder.expendButton.setTag(rowId);
                    timelineViewHolder.expendButton.setVisibility(View.VISIBLE);
                } else {
                    timelineViewHolder.expendButton.setVisibility(View.GONE);
                }
            }
            // If the day matches the row above, the header is hidden, so a run of same-day rows
            // shows one header on its first row.
            if (date != null && date.equals(prevDate)) {
                timelineViewHolder.currentDate.setVisibility(View.GONE);
            } else {
                timelineViewHolder.currentDate.setText(date);
                timelineViewHolder.currentDate.setVisibility(View.VISIBLE);
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only view type 2 uses the timeline layout; every other type, such as the empty row, is
        // built by the base adapter.
        if (viewType == 2) {
            View itemViewNormal = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.timeline_item, parent, false);
            return new TimelineViewHolder(itemViewNormal);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getEmptyTextRes() {
        return R.string.usage_stats_zero;
    }

    public interface ExpandListener {
        void onExpandClick(long currentId, long prevId);
    }

    /**
     * Binds one timeline row and also serves as the Picasso target that places the loaded icon on
     * the marker. Its click handlers read the outer adapter's cursor and selection state.
     */
    private class TimelineViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener, Target {

        TextView title;
        TextView lastUsed;
        TextView startTime;
        TextView currentDate;
        TimelineView marker;
        TextView expendButton;

        TimelineViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            marker = view.findViewById(R.id.time_marker);
            title = view.findViewById(R.id.title);
            lastUsed = view.findViewById(R.id.last_used);
            startTime = view.findViewById(R.id.startTime);
            currentDate = view.findViewById(R.id.currentDate);
            expendButton = view.findViewById(R.id.expend);
            // The expand button shares the row's click handler; onClick tells the two apart by
            // view id.
            expendButton.setOnClickListener(this);
        }

        @Override
        public void onBitmapFailed(Exception exception, Drawable placeHolder) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolder) {

        }

        @Override
        public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
            // The bitmap is wrapped with the activity's resources so that it gets the screen
            // density before it becomes the marker.
            Drawable drawable = new BitmapDrawable(activity.getResources(), resource);
            marker.setMarker(drawable);
            marker.invalidate();
        }

        @Override
        public void onClick(View v) {
            // If the holder has no position (-1), moveToPosition fails and the tap is ignored.
            int itemPosition = getAdapterPosition();
            if (cursor.moveToPosition(itemPosition)) {
                // The expand button is checked first, so it keeps working during action mode and
                // in read-only mode.
                if (v.getId() == R.id.expend) {
                    String rowId = cursor.getString(getColumnIndex("_id"));
                    long lastRowId = ((long) v.getTag());
                    ExpandListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onExpandClick(Long.parseLong(rowId), lastRowId);
                    }
                } else if (actionMode) {
                    String packageId = cursor.getString(getColumnIndex("_id"));

                    if (selectedIds.contains(packageId)) {
                        selectedIds.remove(packageId);
                    } else {
                        selectedIds.add(packageId);
                    }

                    // Rebinds only this row, so its background switches between the selected
                    // colour and its normal one.
                    notifyItemChanged(itemPosition);
                } else {
                    if (readOnly) return;

                    String packages = cursor.getString(getColumnIndex("package_name"));
                    // Phone rows have no per-app report to open.
                    if ("com.draterel.phone".equals(packages)) {
                        return;
                    }
                    TimelineFragment.TimelineHost fragment = fragmentRef.get();
                    if (fragment == null) return;

                    int type = cursor.getInt(getColumnIndex("type"));

                    // The report receives the host's current start and end dates, filter, day
                    // count and offset, plus this row's type and package, so it opens on the same
                    // range.
                    ReportDirections.TargetFragmentAction action =
                            ReportDirections.toTargetFragment(2);
                    action.setCalenderEnd(fragment.getEndDate().getTime());
                    action.setCalenderStart(fragment.getStartDate().getTime());
                    action.setFilterType(fragment.getFilterType());
                    action.setDiffDay(fragment.getDayCount());
                    action.setValueToAdd(fragment.getOffset());
                    action.setPackageType(type);
                    action.setPackageName(packages);
                    activity.getNavigator().navigate(action);

                }
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // A long press selects the row; one already selected stays selected.
            int itemPosition = getAdapterPosition();

            // Unlike a tap in action mode, a long press only ever adds the row to the selection
            // and never removes it.
            if (cursor.moveToPosition(itemPosition)) {
                String packageId = cursor.getString(getColumnIndex("_id"));
                if (!selectedIds.contains(packageId)) {
                    selectedIds.add(packageId);
                }
                notifyItemChanged(itemPosition);
            }
            // Starting the mode flips actionMode in the callback, so later taps toggle selection
            // instead of navigating. A mode already running is kept: starting another would end
            // it, and its end clears the selection.
            if (!actionMode) {
                activity.startSupportActionMode(actionModeCallback);
            }
            return true;
        }
    }

    /**
     * Created once and reused for every action mode this adapter starts.
     */
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = true;
            // The delete entry is the only item in the menu, so onActionItemClicked does not check
            // which item was pressed.
            menu.add(R.string.delete);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {

            // Nothing is deleted when the selection is empty.
            if (selectedIds.size() > 0) {
                AppUsageStore.getInstance(activity).deleteByIdsAsync(selectedIds);
            }

            // A fresh list is assigned before finish(), so the clear() in onDestroyActionMode
            // empties the new list and not the one just handed to the delete.
            selectedIds = new ArrayList<>();
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = false;
            selectedIds.clear();
            // Rebinds every row so that selection colours disappear and taps go back to
            // navigating.
            notifyDataSetChanged();
        }
    };

    @Override
    public void onClick(View v) {
        //do nothing
    }
}
