/*
 * A RecyclerView that swaps itself with a separate empty view, depending on the adapter's item
 * count, and can show or hide a separate progress bar. The caller supplies the empty and progress
 * views through setters. The observer registered on each adapter re-checks visibility whenever the
 * whole data set changes, and hideProgress reruns the same check once loading ends.
 */
package com.draterel.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewProgressEmptySupport extends RecyclerView {

    private ProgressBar progressView;
    private View emptyView;

    // Shows the empty view instead of the list when the adapter has no items
    private AdapterDataObserver dataObserver = new AdapterDataObserver() {
        // Only onChanged is overridden, so range notifications such as notifyItemInserted leave
        // visibility as it is; the adapter has to call notifyDataSetChanged for this check to run.
        @Override
        public void onChanged() {
            Adapter adapter = getAdapter();
            // With no empty view set, nothing is toggled; with zero items the list itself is
            // hidden rather than just left blank.
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(VISIBLE);
                    RecyclerViewProgressEmptySupport.this.setVisibility(GONE);
                } else {
                    emptyView.setVisibility(GONE);
                    RecyclerViewProgressEmptySupport.this.setVisibility(VISIBLE);
                }
            }
        }
    };

    public RecyclerViewProgressEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideProgress() {
        if(progressView != null)
            progressView.setVisibility(GONE);
        // Re-applies the empty check so that either the list or the empty view appears once
        // loading ends.
        dataObserver.onChanged();
    }

    public void showProgress(){
        if(emptyView != null)
            emptyView.setVisibility(GONE);
        if(progressView != null)
            progressView.setVisibility(VISIBLE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            // Registers the observer so later data changes keep the empty view in step; the old
            // adapter's registration was removed above.
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // Runs the check at once, so a new empty adapter shows the empty view without waiting for
        // a notification; a null adapter leaves visibility unchanged because the check needs an
        // adapter.
        dataObserver.onChanged();

    }

    /**
     * Until this is set, the observer switches no visibility at all.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setProgressView(ProgressBar progressView) {
        this.progressView = progressView;
    }
}
