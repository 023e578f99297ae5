package com.draterel.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.application.StartFixtures;
import com.kidzoye.parentalcontrol.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlanAdapterTest {

    /**
     * Sets only the fields a card reads. It returns its argument, so the cast at the call site
     * keeps the subclass.
     */
    private static PlanItem plan(PlanItem plan, int title, int unit, String price, String label) {
        plan.titleResId = title;
        plan.unitResId = unit;
        plan.price = price;
        plan.periodLabel = label;
        return plan;
    }

    @After
    public void tearDown() throws Exception {
        StartFixtures.finish();
    }

    @Test
    public void theYearlyCardShowsItsSavingAndATappedPlanShowsItsTerms() throws Exception {
        StartFixtures.firstStart();
        PremiumActivity screen = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        SubscriptionPlanItem yearly = (SubscriptionPlanItem) plan(new SubscriptionPlanItem(), R.string._12, R.string.months,
                "$24.00", "$24.00 per year");
        yearly.discountPrice = "$36.00";
        yearly.saveLabel = "Save 33%";
        PlanItem lifetime = plan(new PlanItem(), R.string._infi, R.string.one_time, "$40.00", "One time purchase");
        RecyclerView list = screen.findViewById(R.id.plans_rv);
        list.setAdapter(new PlanAdapter(new WeakReference<>(screen), screen, Arrays.asList(yearly, lifetime)));
        // A RecyclerView creates no children until it is measured and laid out. 1000 wide exactly
        // and at most 1000 high leaves room for both cards at children 0 and 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());

        View yearlyCard = list.getChildAt(0), lifetimeCard = list.getChildAt(1);
        assertEquals(View.VISIBLE, yearlyCard.findViewById(R.id.save).getVisibility());
        assertEquals("Save 33%", ((TextView) yearlyCard.findViewById(R.id.save_text)).getText().toString());
        TextView wasPrice = yearlyCard.findViewById(R.id.s2_text3);
        assertEquals("$36.00", wasPrice.getText().toString());
        // The old price is shown struck through next to the yearly price.
        assertNotEquals(0, wasPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // INVISIBLE rather than GONE, so a card without a saving keeps the same layout.
        assertEquals(View.INVISIBLE, lifetimeCard.findViewById(R.id.save).getVisibility());
        assertEquals("$40.00", ((TextView) lifetimeCard.findViewById(R.id.s2_text2)).getText().toString());

        lifetimeCard.performClick();
        // The tap's effect reaches the bottom text only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("One time purchase", ((TextView) screen.findViewById(R.id.bottom_text)).getText().toString());
    }
}
