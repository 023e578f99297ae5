/*
 * Feeds a RecyclerView with a usage report. Position 0 holds either a bar-chart summary or an
 * empty card, which can be an accessibility-permission card. Each later position shows one cursor
 * row, an app or (for type 1) a website, with its total and a progress bar scaled to the first
 * row. Rows arrive through swapCursor and the chart series through updateData; when the adapter is
 * active, a refresh is posted only after both calls have happened. Tapping a row opens a report
 * screen built from the host's date range, and its exclude button opens a shared popup that edits
 * the excluded list in preferences and asks the query and listener to reload.
 */
package app.dashboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.kidzoye.parentalcontrol.R;
import com.draterel.home.fragments.ReportDirections;
import com.draterel.home.fragments.TimelineFragment;
import com.draterel.profile.AppProfileActivity;
import com.draterel.view.BaseActivity;

import app.ui.BaseCursorAdapter;
import ui2.ChartMarkerView;
import app.icon.AppIconUrl;
import com.squareup.picasso.Picasso;
import app.popup.OptionItem;
import app.popup.PopupMenuAdapter;
import app.util.AppRepository;
import app.util.AnalyticsTracker;
import app.util.ClientProvider;
import app.util.Logger;
import app.util.UsageStatsQuery;
import app.util.AppNavigator;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UsageStatsAdapter extends BaseCursorAdapter implements
        View.OnClickListener {


  /**
   * Held weakly, so the adapter does not keep the listener alive; get() may return null, which
   * onPopupItemClick checks for.
   */
  private final WeakReference<ExcludedAppsListener> listenerRef;
  private final int summaryType;
  private final boolean showLaunchCount, showAccessibilityCard;
  private final BaseActivity activity;
  /**
   * Supplies the date range, filter type, day count and offset that a row click copies into the
   * navigation action.
   */
  private final WeakReference<TimelineFragment.TimelineHost> hostRef;
  private final ListPopupWindow popupWindow;
  private final PopupMenuAdapter popupAdapter;
  private final PopupMenuAdapter excludedPopupAdapter;
  private final Picasso imageLoader;
  private final int chartTextColor;
  private final SharedPreferences prefs;
  private final AppRepository appRepository;
  private final int textColor;
  private final boolean isActive;
  /**
   * Chart state set by updateData and read when the summary row is bound; the x-axis formatter
   * reads labels live, so new labels apply without rebuilding it.
   */
  private String[] labels;
  private String excludedApps;
  private ArrayList<BarEntry> usageEntries;
  /**
   * summaryTime is the sum_of_time of cursor row 0 and is the 100% reference for every row's
   * progress bar; totalTime is the figure shown in the summary header.
   */
  private long summaryTime, totalTime;
  private int maxValue;
  private boolean inMinutes;
  /**
   * Set by whichever of swapCursor or updateData runs first while active, and cleared by the
   * second call, which then notifies; this keeps the list from refreshing before both rows and
   * chart data are ready.
   */
  private boolean refreshPending = false;
  private float limitValue;

  /**
   * Indexed by summaryType to pick the summary icon, so summaryType must be 0 to 4 here.
   */
  private final int[] summaryIcons = {
          R.drawable.v2_alarm_clock_big,
          R.drawable.v2_launches,
          R.drawable.v2_monitor_big,
          R.drawable.v2_screen_big,
          R.drawable.v2_hour_glass
  };

  /**
   * Also indexed by summaryType in bindTotal, which narrows the usable summaryType range to 0 to 2
   * for any summary that gets bound.
   */
  private final int[] summaryTitles = {
          R.string.time_spent_at_screen,
          R.string.app_launch_count,
          R.string.total_browsing_time
  };

  public UsageStatsAdapter(BaseActivity context,
                           WeakReference<TimelineFragment.TimelineHost> hostRef,
                           WeakReference<ExcludedAppsListener> listenerRef,
                           boolean showLaunchCount,
                           int chartTextColor,
                           int summaryType,
                           boolean isActive,
                           boolean showAccessibilityCard) {
    this.activity = context;
    this.showLaunchCount = showLaunchCount;
    this.showAccessibilityCard = showAccessibilityCard;
    appRepository = AppRepository.getInstance(context);
    this.chartTextColor = chartTextColor;
    imageLoader = ClientProvider.getClient(context);
    this.hostRef = hostRef;
    this.listenerRef = listenerRef;
    // Resolves the theme's colorOnBackground into textColor, which is used for axis labels; bar
    // colours come from chartTextColor instead.
    final TypedValue value = new TypedValue();
    context.getTheme().resolveAttribute(R.attr.colorOnBackground, value, true);
    textColor = value.data;
    this.summaryType = summaryType;
    this.isActive = isActive;
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    excludedApps = prefs.getString("excluded_apps", null);

    // One popup window is shared by all rows; its adapter, anchor and click listener are replaced
    // each time a row's exclude button is tapped.
    int popupWidth = (int) context.getResources().getDimension(R.dimen.popup_width);
    popupWindow = new ListPopupWindow(context);
    final ArrayList<OptionItem> items = new ArrayList<>(2);
    items.add(new OptionItem(R.string.exclude));
    items.add(new OptionItem(R.string.add_limit));
    popupAdapter = new PopupMenuAdapter(items, R.layout.pop_item);
    // Reduced menu with only the exclude option, used for one fixed package in
    // AppUsageViewHolder.onClick.
    final ArrayList<OptionItem> excludedItems = new ArrayList<>(2);
    excludedItems.add(new OptionItem(R.string.exclude));
    excludedPopupAdapter = new PopupMenuAdapter(excludedItems, R.layout.pop_item);
    popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context,
            R.drawable.background_popup));
    popupWindow.setWidth(popupWidth);
    popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
  }


  @Override
  public int getEmptyTextRes() {
    return R.string.usage_stat;
  }

  @Override
  public int getEmptyDescRes() {
    return R.string.usage_stats_zero;
  }

  // view types: 1 = empty, 4 = summary, 2 = item
  @Override
  public int getItemViewType(int position) {
    if (empty)
      return 1;
    else if (position == 0)
      return 4;
    return 2;
  }


  @Override
  public int getItemCount() {
    // Both branches add one, so the count is always the cursor rows plus one; position 0 is the
    // summary, or the empty card when there are no rows.
    int dataCount = getCursorCount();
    if (dataCount == 0)
      ++dataCount;
    else
      ++dataCount;
    return dataCount;
  }

  @Override
  public void swapCursor(Cursor mCursor) {
    // A null cursor is always accepted, while a non-null cursor is skipped when it equals the
    // current one, so repeated delivery of the same cursor does not trigger a refresh.
    if (mCursor == null || !mCursor.equals(this.cursor)) {
      cursor = mCursor;
      if (mCursor != null) {
        if (mCursor.moveToPosition(0)) {
          // Only row 0 is read here. With row 0 at 3600 and another row at 900, that row's bar
          // reads (900 * 100) / 3600 = 25.
          summaryTime = mCursor.getLong(
                  mCursor.getColumnIndex("sum_of_time"));
        }
      }
      empty = getCursorCount() == 0;

      // An inactive adapter refreshes on every call; an active one waits for the matching
      // updateData call, as described for refreshPending.
      if (!isActive) {
        notifyDataSetChanged();
      } else if (refreshPending) {
        notifyDataSetChanged();
        refreshPending = false;
      } else {
        refreshPending = true;
      }
    }
  }

  @Override
  public long getItemId(int position) {
    // Ids are made stable from the package name so rows keep their identity across cursor swaps.
    final int type = getItemViewType(position);

    if (type == 2) {
      int pos = position - 1;
      cursor.moveToPosition(pos);
      final String packageName = cursor.getString(getColumnIndex("package_name"));
      // A hash code of 0 falls back to the cursor position, because 0 is treated as a value to
      // avoid here.
      return packageName.hashCode() == 0 ? pos : packageName.hashCode();

    } else {
      // Non-item rows get the negated view type, so the summary gets -4 and the empty card gets
      // -1.
      return -type;
    }
  }

  /**
   * Chart counterpart of swapCursor: stores the series and axis settings, then takes part in the
   * same two-call refresh handshake.
   */
  public void updateData(ArrayList<BarEntry> usageEntries,
                         String[] labels,
                         long totalTime,
                         int maxValue,
                         boolean inMinutes,
                         float limitValue) {
    this.totalTime = totalTime;
    this.usageEntries = usageEntries;
    this.labels = labels;
    this.maxValue = maxValue;
    this.inMinutes = inMinutes;
    this.limitValue = limitValue;

    // Computed here first so that, in the branch that only sets refreshPending, the empty flag
    // still matches the current cursor.
    empty = getCursorCount() == 0;

    if (!isActive) {
      // empty is forced to false whenever a notify happens here, so position 0 is bound as the
      // summary view even when the cursor holds no rows.
      empty = false; // the summary row is shown even without items
      notifyDataSetChanged();
    } else if (refreshPending) {
      empty = false;
      notifyDataSetChanged();
      refreshPending = false;
    } else {
      refreshPending = true;
    }
  }


  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // The view holder class picks the branch, so the order of these checks matters only because
    // each class appears in one branch.
    if (viewHolder instanceof SummaryViewHolder) {

      Logger.log("Bind Summary View ");
      final SummaryViewHolder summaryViewHolder = (SummaryViewHolder) viewHolder;

      final BarChart mChart = summaryViewHolder.usageChart;
      final Object tag = mChart.getTag();

      if (usageEntries != null) {
        // only rebind the chart when the entries changed
        if (tag == null || !tag.equals(usageEntries)) {

          // Header icon, title and total are refreshed only together with the chart, inside the
          // check for a changed entry list.
          summaryViewHolder.summaryIcon.setImageResource(summaryIcons[summaryType]);
          summaryViewHolder.bindTotal(totalTime, showLaunchCount);

          mChart.setTag(usageEntries);
          final BarDataSet barDataSet = new BarDataSet(usageEntries, "");
          barDataSet.setColor(chartTextColor);
          barDataSet.setHighLightColor(chartTextColor);
          barDataSet.setValueTextColor(chartTextColor);
          barDataSet.setDrawValues(false);
          barDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

          // Bars are 0.9 x-units wide, which leaves a small gap between neighbouring bars that are
          // one unit apart.
          final BarData barData = new BarData(barDataSet);
          barData.setBarWidth(0.9f);
          mChart.setData(barData);
          mChart.setMarker(new ChartMarkerView(activity, R.layout.custom_marker_view_layout, inMinutes,
                  showLaunchCount, labels));

          mChart.getXAxis().setTextColor(textColor);
          final YAxis rightAxis = mChart.getAxisRight();
          rightAxis.setTextColor(textColor);

          // limit line on the right axis
          final LimitLine line = new LimitLine(limitValue, "");
          line.setLineWidth(1f);
          line.setLineColor(ContextCompat.getColor(activity, R.color.v2_on_surface_color));
          line.enableDashedLine(10f, 10f, 0f);
          line.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);

          // Old limit lines are removed first; otherwise each rebind would add another dashed line
          // to the same axis.
          rightAxis.removeAllLimitLines();
          rightAxis.addLimitLine(line);

          if (showLaunchCount) {
            rightAxis.setGranularityEnabled(false);
            rightAxis.setValueFormatter(new LargeValueFormatter());
          } else {
            // Granularity 1 keeps the axis from producing fractional labels such as 0.5h.
            rightAxis.setGranularity(1f);

            if (inMinutes) {
              rightAxis.setAxisMinimum(0f);
              rightAxis.setAxisMaximum(60f);
              // Forcing 7 labels over 0 to 60 places one label every 10 minutes: 0, 10, 20, up to
              // 60.
              rightAxis.setLabelCount(7, true);
            } else {
              rightAxis.setAxisMinimum(0f);
              rightAxis.setAxisMaximum(maxValue);
              // One label per whole hour is requested; maxValue 5 gives six labels, 0h to 5h.
              rightAxis.setLabelCount(maxValue + 1);
            }

            // labels in minutes or hours
            rightAxis.setValueFormatter(new ValueFormatter() {

              @Override
              public String getAxisLabel(float value, AxisBase axis) {
                return getFormattedValue(value);
              }

              @Override
              public String getBarLabel(BarEntry e) {
                return getFormattedValue(e.getY());
              }


              @Override
              public String getFormattedValue(float value) {
                // The value is truncated, not rounded, so 2.7 hours reads "2h" and 59.9 minutes
                // reads "59m".
                final int v = (int) value;
                if (inMinutes)
                  return v + "m";
                else
                  return v + "h";
              }
            });
          }

          // Animate it now
          mChart.animateY(400);
          mChart.invalidate();
        }
      } else {
        // With no series the chart data is cleared so it shows the chart's no-data state.
        mChart.setData(null);
        mChart.invalidate();
      }
    } else if (viewHolder instanceof AppUsageViewHolder) {
      final AppUsageViewHolder holder = (AppUsageViewHolder) viewHolder;
      // The item at adapter position p shows cursor row p - 1, because position 0 belongs to the
      // summary.
      if (cursor.moveToPosition(position - 1)) {
        final String packageName = cursor.getString(getColumnIndex("package_name"));
        // Type 1 rows are websites: the package name holds a domain, which is used both for the
        // public favicon service lookup and, as is, for the title. Other rows load an app icon and
        // look up the app name.
        final int type = cursor.getInt(getColumnIndex("type"));


        // type 1 rows are websites
        if (type == 1)
          imageLoader.load("https://www.google.com/s2/favicons?sz=64&domain=" + packageName)
                  .into(holder.appIcon);
        else
          imageLoader.load(AppIconUrl.forPackage(packageName)).into(holder.appIcon);


        if (type == 1)
          holder.appTitle.setText(packageName);
        else
          holder.appTitle.setText(appRepository.getAppName(packageName));

        if (showLaunchCount) {
          final long totalCount = cursor.getLong(
                  getColumnIndex("sum_of_time"));

          holder.timeSpentText.setText(activity.getString(R.string.launches, totalCount));
          // The product is taken in long arithmetic before it is narrowed to int for the progress
          // value; a top row of 0 leaves every bar empty.
          final int percent = summaryTime == 0 ? 0 : (int) ((totalCount * 100) / summaryTime);
          // Launch counts use the same row-0 scaling as times; for example, 30 launches against
          // 120 on row 0 gives 25.
          holder.usageProgress.setProgress(percent);

        } else {

          final long totalTime = cursor.getLong(
                  getColumnIndex("sum_of_time"));
          holder.timeSpentText.setText(formatDurationShort(totalTime));
          // Same long arithmetic and zero guard as the launch-count branch, applied to time.
          final int percent = summaryTime == 0 ? 0 : (int) ((totalTime * 100) / summaryTime);
          holder.usageProgress.setProgress(percent);
        }
      }
    } else if (viewHolder instanceof EmptyViewHolder) {
      // Checked again at bind time; when the card does not apply, the base class binds its own
      // empty view.
      if (showAccessibilityCard && !AppNavigator.isAccessibilityServiceEnabled(activity)) {
        final EmptyViewHolder holder = (EmptyViewHolder) viewHolder;
        holder.zeroText.setText(R.string.accessibility_permission);
        holder.zeroHint.setText(R.string.zero_desc_webbrowsing);
        holder.grantButton.setVisibility(View.VISIBLE);
        holder.grantButton.setOnClickListener(this);
      } else {
        super.onBindViewHolder(viewHolder, position);
      }
    } else
      super.onBindViewHolder(viewHolder, position);
  }


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;
    if (viewType == 4) {
      Logger.log("Bind Create Summary View ");
      view = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.item_stat_summary, parent, false);
      return new UsageStatsAdapter.SummaryViewHolder(view);
    } else if (viewType == 2) {
      Logger.log("Bind Create Item ");
      view = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.stat_item, parent, false);
      return new UsageStatsAdapter.AppUsageViewHolder(view);
    } else if (showAccessibilityCard && viewType == 1 &&
            !AppNavigator.isAccessibilityServiceEnabled(activity)) {
      // The permission card layout is created only for the empty type while the card is enabled
      // and the service is off; in every other case the base class creates the view.
      view = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.zero_result_item, parent, false);
      return new EmptyViewHolder(view);
    }

    return super.onCreateViewHolder(parent, viewType);
  }

  @Override
  public void onClick(View v) {
    // Only the grant button on the permission card registers this listener. It opens the system
    // accessibility settings and logs an analytics event.
    final Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
    activity.startActivity(intent);
    AnalyticsTracker.logEvent("ACCESS_PERMISSION_WEBT");
  }


  /**
   * Called after a package has been added to the excluded list and the query has reloaded it, so
   * the owner can requery.
   */
  public interface ExcludedAppsListener {
    void onExcludedAppsChanged();
  }


  /**
   * Holds the summary card. The constructor sets up the chart once, and the per-data styling is
   * applied in onBindViewHolder.
   */
  public class SummaryViewHolder extends RecyclerView.ViewHolder {
    BarChart usageChart;
    TextView valueText, overlineText;
    ImageView summaryIcon;

    SummaryViewHolder(View v) {
      super(v);
      valueText = v.findViewById(R.id.spent);
      summaryIcon = v.findViewById(R.id.image_view);
      overlineText = v.findViewById(R.id.overline);
      usageChart = v.findViewById(R.id.chart1);

      usageChart.getDescription().setEnabled(false);
      usageChart.setDrawGridBackground(false);

      usageChart.setDrawGridBackground(false);
      usageChart.setDoubleTapToZoomEnabled(false);

      final XAxis xAxis = usageChart.getXAxis();
      xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
      xAxis.setDrawGridLines(false);
      xAxis.setGranularity(1f);
      // x axis labels come from the labels array
      xAxis.setValueFormatter(new ValueFormatter() {
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
          // The x value is cast to an int index into labels; values at or past the end, or a null
          // array, give an empty label.
          if (labels != null) {
            final int posValue = (int) value;
            if (posValue < labels.length)
              return labels[posValue];
          }

          return "";
        }
      });

      // The left axis is hidden because the data set is tied to the right axis; both axes start at
      // 0.
      final YAxis leftAxis = usageChart.getAxisLeft();
      leftAxis.setEnabled(false);
      leftAxis.setAxisMinimum(0f);

      // Leaves 15 percent headroom above the tallest bar.
      final YAxis rightAxis = usageChart.getAxisRight();
      rightAxis.setAxisMinimum(0f);
      rightAxis.setSpaceTop(15f);

      usageChart.getLegend().setEnabled(false);
    }

    /**
     * Launch counts are shown as a plain number, and times go through the duration formatter.
     */
    void bindTotal(long totalTime, boolean showLaunchCount) {
      overlineText.setText(summaryTitles[summaryType]);
      if (showLaunchCount)
        valueText.setText(String.format("%d", totalTime));
      else
        valueText.setText(formatDurationShort(totalTime));
    }
  }

  /**
   * One app or website row; the whole row and its exclude button share this click handler, which
   * tells them apart by view id.
   */
  private class AppUsageViewHolder extends RecyclerView.ViewHolder
          implements View.OnClickListener {
    ImageView appIcon, excludeButton;
    TextView appTitle, timeSpentText;
    ProgressBar usageProgress;

    AppUsageViewHolder(View itemView) {
      super(itemView);
      appIcon = itemView.findViewById(R.id.icon);
      excludeButton = itemView.findViewById(R.id.exclude);

      appTitle = itemView.findViewById(R.id.title);
      timeSpentText = itemView.findViewById(R.id.time_spent);
      usageProgress = itemView.findViewById(R.id.progress);
      itemView.setOnClickListener(this);
      excludeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      final int position = getAdapterPosition();
      // getAdapterPosition can return NO_POSITION (-1) while the layout is pending;
      // moveToPosition(-2) then returns false, so the click is ignored, as it is for a closed or
      // missing cursor.
      if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position - 1)) {
        if (view.getId() == R.id.exclude) {
          final String packageName = cursor.getString(
                  getColumnIndex("package_name"));

          // The package name is captured into the lambda now, so a later move of the shared cursor
          // cannot change which package the menu acts on.
          popupWindow.setModal(true);
          popupWindow.setOnItemClickListener((parent, view1, pos, id) ->
                  onPopupItemClick(packageName, parent, view1, pos, id));
          popupWindow.setAnchorView(view);
          // This one fixed package gets the menu without the add-limit entry.
          if ("com.kidzoye.parentalcontrol".equals(packageName)) {
            popupWindow.setAdapter(excludedPopupAdapter);
          } else {
            popupWindow.setAdapter(popupAdapter);
          }
          popupWindow.show();

        } else {

          // The report action takes its date range, filter, day count and offset from the host,
          // and the package name and type from the clicked row.
          final TimelineFragment.TimelineHost host = hostRef.get();
          final String packageName = cursor.getString(
                  getColumnIndex("package_name"));
          final int packageType = cursor.getInt(
                  getColumnIndex("type"));

          // The target is chosen by mode: 1 for launch counts and 0 for time.
          final ReportDirections.TargetFragmentAction action =
                  ReportDirections.toTargetFragment(showLaunchCount ? 1 : 0);
          action.setCalenderEnd(host.getEndDate().getTime());
          action.setCalenderStart(host.getStartDate().getTime());
          action.setFilterType(host.getFilterType());
          action.setDiffDay(host.getDayCount());
          action.setValueToAdd(host.getOffset());
          action.setPackageType(packageType);
          action.setPackageName(packageName);

          activity.getNavigator().navigate(action);
        }
      }
    }

    private void onPopupItemClick(String packageName,
                                  AdapterView parent,
                                  View view,
                                  int pos,
                                  long id) {
      // Dismissed first so the menu closes whichever item was chosen.
      if (popupWindow != null)
        popupWindow.dismiss();

      if (pos == 0) {// exclude packageName
        // excludedApps is a comma-separated list that is kept in preferences under
        // "excluded_apps". The first entry is stored without a leading comma. It is read again
        // here, since the exclude screen may have changed it since this adapter was made.
        excludedApps = prefs.getString("excluded_apps", null);
        // The new name is appended without checking for an existing entry; for example, "a,b" plus
        // "c" gives "a,b,c".
        if (TextUtils.isEmpty(excludedApps)) {
          excludedApps = packageName;
        } else {
          excludedApps = excludedApps + "," + packageName;
        }

        // apply() writes to disk in the background but updates the in-memory preferences right
        // away, so the reload below already sees the new list.
        prefs.edit().putString("excluded_apps", excludedApps).apply();

        final UsageStatsQuery query = UsageStatsQuery.getInstance(activity);
        query.reloadExcludedApps();

        final ExcludedAppsListener listener = listenerRef.get();
        if (listener != null)
          listener.onExcludedAppsChanged();
      } else {
        // Any item other than exclude (only add-limit in the full menu) opens the app profile
        // screen for the chosen package.
        final Intent intent = new Intent(activity, AppProfileActivity.class);
        intent.putExtra("package_name", packageName);
        activity.startActivity(intent);
      }
    }
  }
}
