package app.blocklist2;

import static app.editors.EditorsFixtures.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.applock.FocusProfile;
import app.editors.EditorsFixtures.Host;
import app.restriction.AppProfile;
import app.util.ResetTimeFormatter;

/**
 * The time ranges of a "blocking hours" rule (type 2): added ranges keep start order, overlapping
 * ones are both kept, a deleted one is gone, and the list is stored as "h:m|h:m!" entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class IntervalsLimitAdapterTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        fresh();
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private static LinearLayout ranges(View sheet) {
        // The ranges list sits in row 2 of the sheet's list, under the id text.
        return row(sheet, R.id.daysselector, 2).findViewById(R.id.text);
    }

    private static String text(View sheet, int index) {
        return ((TextView) ranges(sheet).getChildAt(index).findViewById(R.id.interval)).getText().toString();
    }

    @Test
    public void rangesAreAddedInOrderOverlapsKeptAndDeletedOnesDropped() throws Exception {
        AppProfile app = app("com.example.game");
        FocusProfile rule = rule(app, "2", "9:0|10:0!");
        View view = openSheet(host, app, rule);
        TimePickerDialog.OnTimeSetListener sheet =
                (TimePickerDialog.OnTimeSetListener) shown(host.getSupportFragmentManager());

        row(view, R.id.daysselector, 2).findViewById(R.id.hint).performClick();
        settle();
        // The range picker is a platform-framework dialog, so it is looked up in
        // getFragmentManager, not the support one.
        assertNotNull(host.getFragmentManager().findFragmentByTag("Timepickerdialog"));
        // what the range picker hands back on OK: start and end
        sheet.onTimeSet(null, 9, 30, 11, 0);
        // This range is added after 9:30 but starts before the stored 9:00, so it must land first.
        // 9:30–11:00 overlaps 9:00–10:00, and both are kept.
        sheet.onTimeSet(null, 7, 5, 8, 0);
        settle();

        ResetTimeFormatter format = ResetTimeFormatter.getInstance(host);
        assertEquals(3, ranges(view).getChildCount());
        assertEquals(format.formatRange(7, 5, 8, 0), text(view, 0));
        assertEquals(format.formatRange(9, 0, 10, 0), text(view, 1));
        assertEquals(format.formatRange(9, 30, 11, 0), text(view, 2));

        // Index 1 is the stored 9:00–10:00 range once the list is sorted.
        ranges(view).getChildAt(1).findViewById(R.id.delete).performClick();
        settle();
        view.findViewById(R.id.save).performClick();
        settle();
        // Each range is "h:m|h:m!" with unpadded numbers, so 7:05 is stored as "7:5".
        assertEquals("7:5|8:0!9:30|11:0!", column(rule.profile, "config"));
    }
}
