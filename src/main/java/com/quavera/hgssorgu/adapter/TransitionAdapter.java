/*
 * Shows each Transition as a single TextView row, whose text is built in onBindViewHolder from all
 * of the transition's fields.
 */
package com.quavera.hgssorgu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavera.hgssorgu.R;
import com.quavera.hgssorgu.model.Transition;

import java.util.List;

/**
 * One row a transition: the road, where and when the car entered and left, the amount and the
 * detail.
 */
public class TransitionAdapter extends RecyclerView.Adapter<TransitionAdapter.ViewHolder> {

    /**
     * Kept by reference, so later changes to the caller's list show up only after the adapter is
     * notified.
     */
    private final List<Transition> mTransitions;

    public TransitionAdapter(List<Transition> transitions) {
        mTransitions = transitions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast needs item_transition's root view to be a TextView; any other root throws
        // ClassCastException.
        return new ViewHolder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_transition, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Transition t = mTransitions.get(position);
        // Three lines: the road, then entry to exit, then amount and detail. Null fields appear as
        // "null".
        holder.text.setText(t.road + "\n" + t.enterStation + " " + t.enterDate + " → "
                + t.exitStation + " " + t.exitDate + "\n" + t.amount + " " + t.detail);
    }

    @Override
    public int getItemCount() {
        return mTransitions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
