/*
 * Shows a list of reward scores, one row per entry, each with a name, an actual value, a total and
 * a progress bar. The constructor scans every score once for the largest total. Each row then
 * draws its bar against that shared maximum, so bars are on one scale across rows. Rows are
 * inflated from one layout and bound by index into the list.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalleno.R;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.v2.RewardsScore;
import com.jalleno.promoincloud.ui.view.CustomProgressView;

import java.text.DecimalFormat;
import java.util.List;

public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.RewardViewHolder> {

    List<RewardsScore> mScores;
    /**
     * Starts at -1 so any total of zero or more replaces it; an empty list leaves it at -1.
     */
    double mMax = -1;
    private Activity activity;

    private DecimalFormat formatter;

    /**
     * The list is kept as given, not copied, and getItemCount and onBindViewHolder read it
     * directly.
     */
    public RewardsAdapter(List<RewardsScore> scores, FragmentActivity activity) {
        this.mScores = scores;
        for (RewardsScore score : scores) {
            if (score.total > mMax) mMax = score.total;
        }
        this.activity = activity;
        // Prints at most two decimals and drops trailing zeros: 3.456 becomes 3.46 and 5.0 becomes
        // 5.
        formatter = new DecimalFormat("#.##");
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(2);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.reward_item, viewGroup, false);
        return new RewardViewHolder(v, activity);
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int i) {
        holder.bind(mScores.get(i), mMax);
    }

    @Override
    public int getItemCount() {
        return mScores.size();
    }

    public class RewardViewHolder extends RecyclerView.ViewHolder {
        private final Activity activity;

        @BindView(R.id.tv_name)
        TextView mNameTV;
        @BindView(R.id.tv_actual)
        TextView mActualTV;
        @BindView(R.id.tv_total)
        TextView mTotalTV;
        @BindView(R.id.progresss)
        CustomProgressView mProgress;

        RewardViewHolder(View itemView, Activity activity) {
            super(itemView);
            this.activity = activity;
            // Fields must be bound before the tint calls below, which use mProgress.
            ButterKnife.bind(this, itemView);

            //Progress Bar customization
            mProgress.setProgressTint(Color.parseColor(BuilderUtils.secondaryColor));
            mProgress.setSecondaryProgressTint(ContextCompat.getColor(activity, R.color.very_light_grey));
            mProgress.setIndeterminateTint(ContextCompat.getColor(activity, R.color.float_transparent));
        }

        public void bind(RewardsScore score, double max) {
            // actual and total come from this entry, while max is the largest total over all
            // entries, passed in by onBindViewHolder.
            mProgress.setProgresses(score.actual, score.total, max);
            mNameTV.setText(score.score);
            mActualTV.setText(formatter.format(score.actual));
            mTotalTV.setText(formatter.format(score.total));
        }
    }
}
