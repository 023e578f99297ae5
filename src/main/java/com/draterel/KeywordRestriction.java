package com.draterel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.kidzoye.parentalcontrol.R;

import app.usage.UsageStats;
import state.UsageTracker;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Keywords (type "9", stored under "com.draterel.keywords"): blocks a page whose address (the
 * site, path or search query) contains one of the keywords.
 */
public class KeywordRestriction extends AppRule {

    /**
     * The keywords in the order they were entered; each is looked for anywhere in the address.
     */
    public final ArrayList<String> keywords = new ArrayList<>();
    /**
     * The same keywords for a whole-word lookup of the address's words, ignoring case.
     */
    public final TreeSet<String> keywordIndex = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * The keyword the latest matches found.
     */
    private String found;

    public KeywordRestriction() {
    }

    protected KeywordRestriction(Parcel in) {
        super(in);
        in.readStringList(keywords);
        // Only the list is written to the parcel, so the whole-word index is rebuilt here after
        // reading. Keeping the two in step is up to whoever edits keywords.
        keywordIndex.addAll(keywords);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(keywords);
    }

    public static final Parcelable.Creator<AppRule> CREATOR = new Parcelable.Creator<AppRule>() {
        @Override
        public AppRule createFromParcel(Parcel in) {
            return new KeywordRestriction(in);
        }

        @Override
        public AppRule[] newArray(int size) {
            return new KeywordRestriction[size];
        }
    };

    @Override
    public String getBlockMessage(Context context, String id, boolean isDomain) {
        // found is set only by matches, so this message must follow a call to matches that
        // returned true.
        return String.format(context.getString(R.string.blocked_message), id,
                context.getString(R.string.reason_keyword, found));
    }

    @Override
    boolean matches(UsageStats usageStats, int currentHour, UsageTracker tracker, long elapsed,
                    boolean checkTotal, UsageTracker.ForegroundApp foregroundApp) {
        // For a site, domain holds the full address from the browser's address bar.
        if (foregroundApp == null || TextUtils.isEmpty(foregroundApp.domain)) {
            return false;
        }
        String address = foregroundApp.domain;
        // A malformed escape such as a lone "%" makes decoding fail, and the address is then
        // checked as it stands.
        try {
            // Search words arrive encoded ("bad+word", "bad%20word").
            address = URLDecoder.decode(address, "UTF-8");
        } catch (Exception ignored) {
        }
        // Locale.ROOT keeps lowercasing the same on every device locale, for example for the
        // Turkish dotted and dotless i.
        address = address.toLowerCase(Locale.ROOT);
        // An address that starts with a separator gives an empty first word, which the empty check
        // skips.
        for (String word : address.split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty() && keywordIndex.contains(word)) {
                // found is the address's word in lower case, not the keyword as it was entered.
                found = word;
                return true;
            }
        }
        // The substring pass catches keywords with spaces or symbols and parts of words, for
        // example "bad" inside "badword"; whole words are checked first.
        for (String keyword : keywords) {
            if (address.contains(keyword.toLowerCase(Locale.ROOT))) {
                found = keyword;
                return true;
            }
        }
        return false;
    }

    @Override
    boolean hasTimeLimit() {
        return false;
    }

    @Override
    boolean hasLaunchLimit() {
        return false;
    }
}
