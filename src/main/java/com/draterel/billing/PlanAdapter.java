/*
 * Shows plans in a RecyclerView, one card per PlanItem, and tracks one selected row whose card
 * gets the selected border. Binding fills title and unit from string resources and the price as
 * text; subscription plans also get a struck-through price and a savings badge. A tap moves the
 * selection, reports the tapped PlanItem to a weakly held PlanListener, and rebinds the old and
 * new rows so only one stays highlighted.
 */
package com.draterel.billing;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.kidzoye.parentalcontrol.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held weakly, so the adapter does not keep the listener alive; the reference may be cleared.
     */
    private final WeakReference<PlanListener> listenerRef;
    /**
     * Positions index straight into this list.
     */
    private final List<PlanItem> plans;
    private final Context context;

    public PlanAdapter(WeakReference<PlanListener> listener, Context context, List<PlanItem> plans) {
        this.listenerRef = listener;
        this.plans = plans;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlanViewHolder viewHolder = (PlanViewHolder) holder;
        PlanItem plan = plans.get(position);
        viewHolder.titleView.setText(context.getText(plan.titleResId));
        viewHolder.descriptionView.setText(context.getText(plan.unitResId));
        viewHolder.priceView.setText(plan.price);
        // OR-ing keeps the strike-through flag, so setting it again on a recycled view changes
        // nothing.
        viewHolder.originalPriceView.setPaintFlags(viewHolder.originalPriceView
                .getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if (plan instanceof SubscriptionPlanItem) {
            SubscriptionPlanItem subscriptionPlanItem = (SubscriptionPlanItem) plan;
            viewHolder.originalPriceView.setText(subscriptionPlanItem.discountPrice);
            viewHolder.saveBadge.setVisibility(View.VISIBLE);
            viewHolder.savingsTextView.setText(subscriptionPlanItem.saveLabel);
        } else {
            // Non-subscription plans clear the old price and hide the badge as INVISIBLE, which
            // keeps its layout space.
            viewHolder.originalPriceView.setText(null);
            viewHolder.saveBadge.setVisibility(View.INVISIBLE);
        }

        // Every bind sets a background, so a recycled view never keeps a stale highlight.
        if (position == selectedPosition)
            viewHolder.itemView.setBackgroundResource(R.drawable.card_border_selected);
        else viewHolder.itemView.setBackgroundResource(R.drawable.card_border);
    }

    /**
     * Starts at 1, so the second plan is highlighted before any tap; with a single plan no row
     * starts selected.
     */
    private int selectedPosition = 1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.plan_item, parent, false);
        return new PlanViewHolder(view);
    }

    public interface PlanListener {
        void onPlanSelected(PlanItem item);
    }

    /**
     * Inner class so clicks can read and change the adapter's selectedPosition and plans.
     */
    class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final MaterialTextView titleView;
        private final View saveBadge;
        private final MaterialTextView descriptionView;
        private final MaterialTextView priceView;
        private final MaterialTextView originalPriceView;
        private final MaterialTextView savingsTextView;

        PlanViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.s2_text);
            saveBadge = itemView.findViewById(R.id.save);
            descriptionView = itemView.findViewById(R.id.s2_text1);
            priceView = itemView.findViewById(R.id.s2_text2);
            originalPriceView = itemView.findViewById(R.id.s2_text3);
            savingsTextView = itemView.findViewById(R.id.save_text);
        }

        @Override
        public void onClick(View view) {
            PlanListener listener = listenerRef.get();
            int prev = selectedPosition;
            // Example: tapping row 0 while row 1 is selected sets the selection to 0, reports
            // plans[0], then rebinds rows 1 and 0.
            selectedPosition = getAdapterPosition();
            listener.onPlanSelected(plans.get(getAdapterPosition()));
            PlanAdapter.this.notifyItemChanged(prev);
            PlanAdapter.this.notifyItemChanged(selectedPosition);
        }
    }
}
