/*
 * Lists notification records from a cursor under a fixed section header, with a date label
 * wherever the day changes and, for non-premium users, a go-pro card after two notifications.
 * Cursor row i sits at list position i+1 because position 0 is always the header, and
 * getItemCount, getItemViewType and setPremium together decide whether position 3 is a card or a
 * notification. Loading and empty states come from base class fields and show one extra row after
 * the header. Tapping the card's call to action opens the premium screen.
 */
package app.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.kidzoye.parentalcontrol.R;
import com.draterel.billing.PremiumActivity;
import com.draterel.home.activity.NotificationActivity;

import app.ui.BaseCursorAdapter;
import com.squareup.picasso.Picasso;
import app.icon.AppIconUrl;
import app.util.AnalyticsTracker;
import app.util.AppRepository;
import app.util.ClientProvider;
import app.util.ResetTimeFormatter;

import java.text.DateFormat;
import java.util.Date;

public class NotificationsAdapter extends BaseCursorAdapter implements View.OnClickListener {


    private final Activity activity;
    private final AppRepository appRepository;
    private final DateFormat timeFormat;
    private final DateFormat dateFormat;
    private final Picasso imageLoader;
    /**
     * Starts false; while false and there are more than two records, the list is cut to four rows
     * with the card at position 3.
     */
    private boolean isPremium;

    public NotificationsAdapter(Activity activity) {
        this.activity = activity;
        this.appRepository = AppRepository.getInstance(activity);
        this.imageLoader = ClientProvider.getClient(activity);
        // Times use the shared reset-time formatter's format; the date label uses the medium date
        // style of the default locale.
        timeFormat = ResetTimeFormatter.getInstance(activity).getTimeFormat();
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_select_mode, parent, false);
            return new SectionHeaderHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_row, parent, false);
            return new NotificationHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gopro, parent, false);
            GoProHolder goProHolder = new GoProHolder(view);
            // This adapter is the card's click listener, so onClick needs no view check.
            goProHolder.ctaView.setOnClickListener(this);
            return goProHolder;
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Loading or empty gives the header plus one status row. Not premium with ten records gives
     * four rows: header, two records and the card. Two records give three rows, so no card
     * appears.
     */
    @Override
    public int getItemCount() {
        if (loading || empty)
            return 2;
        int count = getCursorCount();

        if (!isPremium && count > 2) {
            return 4;
        }
        // Otherwise the header and every cursor row.
        return count + 1;
    }

    /**
     * Record rows use the hash of their package name as id, so records of the same package get the
     * same id; other rows use their view type.
     */
    @Override
    public long getItemId(int position) {
        int viewType = getItemViewType(position);
        if (viewType == 2) {
            cursor.moveToPosition(position - 1);
            String pack = cursor.getString(getColumnIndex("package_name"));
            return pack.hashCode();
        }
        return viewType;
    }

    @Override
    public int getItemViewType(int position) {
        // empty is checked before loading. Type 1 is empty, type 0 is loading, type 3 is
        // go-pro and type 2 is a notification.
        if (position == 0)
            return 4;
        else if (empty)
            return 1;
        else if (loading)
            return 0;
        else if (!isPremium && position == 3)
            return 3;
        else
            return 2;
    }

    /**
     * The header and the card get fixed content; status rows go to the base class.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SectionHeaderHolder) {
            ((SectionHeaderHolder) holder).headerView.setText(R.string.bl_notifications);
        } else if (holder instanceof NotificationHolder) {
            NotificationHolder nHolder = (NotificationHolder) holder;
            // Records are offset by the header: position 1 reads cursor row 0.
            boolean moveToPosition = cursor.moveToPosition(position - 1);
            String currentDate = null;
            String prevDate = null;
            if (moveToPosition) {
                String pack = cursor.getString(getColumnIndex("package_name"));
                imageLoader.load(AppIconUrl.forPackage(pack)).into(nHolder.iconView);
                String appName = appRepository.getAppName(pack);
                String siteName = cursor.getString(getColumnIndex("site_name"));
                if (siteName != null)
                    nHolder.appNameView.setText(appName + " | " + siteName);
                else
                    nHolder.appNameView.setText(appName);
                nHolder.textView.setText(cursor.getString(getColumnIndex("text")));
                nHolder.titleView.setText(cursor.getString(getColumnIndex("title")));
                // created_at is stored as text, parsed as a long and read by Date as epoch
                // milliseconds; non-numeric text throws.
                long createdAt = Long.parseLong(cursor.getString(getColumnIndex("created_at")));
                Date date = new Date(createdAt);
                currentDate = dateFormat.format(date);
                nHolder.notifOnView.setText(timeFormat.format(date));
            }
            // The previous record's date decides the label: position 1 tries row -1, which fails,
            // so the first record always shows its date. When the dates match the label is hidden,
            // so two records from one day share one label. A failed move leaves currentDate null
            // and the label shown.
            if (cursor.moveToPosition(position - 2)) {
                long createdAt = Long.parseLong(cursor.getString(getColumnIndex("created_at")));
                Date date = new Date(createdAt);
                prevDate = dateFormat.format(date);
            }
            if (currentDate == null || !currentDate.equals(prevDate)) {
                nHolder.dateView.setText(currentDate);
                nHolder.dateView.setVisibility(View.VISIBLE);
            } else {
                nHolder.dateView.setVisibility(View.GONE);
            }
        } else if (holder instanceof GoProHolder) {
            // static content, nothing to bind
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getEmptyTextRes() {
        return R.string.bl_zero;
    }

    @Override
    public int getEmptyDescRes() {
        return R.string.bl_zero_ext;
    }

    /**
     * The whole list is rebuilt only when the flag changes, since it alters the item count and the
     * type at position 3.
     */
    public void setPremium(boolean isPremium) {
        if (this.isPremium != isPremium) {
            this.isPremium = isPremium;
            notifyDataSetChanged();
        }
    }

    /**
     * Only the go-pro call to action uses this listener: it logs the tap under the notification
     * screen's name and opens PremiumActivity.
     */
    @Override
    public void onClick(View v) {
        AnalyticsTracker.logEventWithLabel(NotificationActivity.class.getSimpleName(), "GO_PRO");
        Intent goPro = new Intent(activity, PremiumActivity.class);
        activity.startActivity(goPro);
    }

    /**
     * Holder for position 0; its text is set to the notifications title on every bind.
     */
    public static class SectionHeaderHolder extends RecyclerView.ViewHolder {
        public MaterialTextView headerView;

        public SectionHeaderHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.header);
        }
    }

    private class GoProHolder extends RecyclerView.ViewHolder {

        View ctaView;

        GoProHolder(@NonNull View itemView) {
            super(itemView);
            ctaView = itemView.findViewById(R.id.cta);
        }
    }

    private class NotificationHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView appNameView;
        TextView notifOnView;
        TextView titleView;
        TextView textView;
        TextView timeSpentView;
        TextView dateView;

        NotificationHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.appIcon);
            appNameView = itemView.findViewById(R.id.appName);
            notifOnView = itemView.findViewById(R.id.notif_on);
            titleView = itemView.findViewById(R.id.title);
            textView = itemView.findViewById(R.id.text);
            timeSpentView = itemView.findViewById(R.id.time_spent);
            dateView = itemView.findViewById(R.id.currentDate);

        }
    }
}
