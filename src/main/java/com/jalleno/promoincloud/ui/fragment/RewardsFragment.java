/*
 * Shows the current user's reward scores and their total. onCreateView inflates and binds the
 * layout, tints two labels with the configured primary colour, sets an icon font on the trophy
 * label and immediately starts the rewards request in the configured language. The request runs
 * asynchronously through Retrofit behind a progress dialog. Its callbacks then show either an
 * empty-state text, the score list with a formatted total, or a network-error toast. onViewCreated
 * asks the host activity to show its footer.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.Config;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.v2.RewardsScore;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.model.v2.RewardsResponse;
import com.jalleno.promoincloud.ui.adapter.RewardsAdapter;
import com.jalleno.promoincloud.util.Utils;

import java.text.DecimalFormat;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class RewardsFragment extends Fragment {

    private static final String TAG = "RewardsFragment";
    private LinearLayoutManager mLayoutManager;
    private RewardsAdapter mAdapter;

    @BindView(R.id.rv_rewards)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_rewards)
    FrameLayout mMainLayout;
    @BindView(R.id.ll_rewards_data)
    LinearLayout mRewardsLayout;
    @BindView(R.id.tv_no_rewards)
    TextView mNoRewardsTV;
    @BindView(R.id.tv_trophy)
    TextView mTrophyTV;
    @BindView(R.id.tv_achievements)
    TextView mAchievementsTV;
    @BindView(R.id.tv_total)
    TextView mTotalTV;

    private List<RewardsScore> mScores;
    private ProgressDialog mProgress;

    public static RewardsFragment newInstance() {
        return new RewardsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rewards, container, false);
        ButterKnife.bind(this, view);

        // Color.parseColor throws IllegalArgumentException if BuilderUtils.primaryColor is not a
        // parseable colour string.
        int color = Color.parseColor(BuilderUtils.primaryColor);
        mTrophyTV.setTextColor(color);
        mAchievementsTV.setTextColor(color);
        // The font is loaded from the app's assets each time the view is created.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/font_awesome_5_free_solid_900.otf");
        mTrophyTV.setTypeface(typeface);

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The request starts before the view is even returned, so its response can arrive after
        // the fragment has left its activity.
        requestRewards(Config.LANGUAGE);

        return view;
    }

    /**
     * Casts the host to BaseActivity, so hosting this fragment in any other activity throws
     * ClassCastException here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity) getActivity()).showFooter();
    }

    public void requestRewards(String lang) {

        // The dialog is created before the call is enqueued, so both callbacks can dismiss it.
        mProgress = Utils.createProgressDialog(getActivity(), getString(R.string.loading));

        EICApp.getAppRestClient()
                .getPicAPI()
                .getRewards(lang, EICApp.appID, EICApp.userID)
                .enqueue(new Callback<Response<RewardsResponse>>() {
                    @Override
                    public void onResponse(Call<Response<RewardsResponse>> call, retrofit2.Response<Response<RewardsResponse>> response) {

                        // Once the fragment is detached, getActivity() returns null and the views
                        // must not be touched, so the callback returns early.
                        if (!isAdded()) return;
                        mProgress.dismiss();

                        // Success means a non-null body whose own code equals EICApp.HTTP_OK. Any
                        // other body, including a null one, falls through to the error toast.
                        if (response.body() != null && response.body().getCode() == EICApp.HTTP_OK) {
                            mScores = response.body().getData().scores;

                            // An empty list shows the no-rewards text and hides the data layout. A
                            // null scores list would throw here.
                            if (mScores.size() == 0) {
                                mNoRewardsTV.setVisibility(View.VISIBLE);
                                mRewardsLayout.setVisibility(View.GONE);
                            } else {
                                mNoRewardsTV.setVisibility(View.GONE);
                                mRewardsLayout.setVisibility(View.VISIBLE);

                                mAdapter = new RewardsAdapter(mScores, getActivity());
                                mRecyclerView.setAdapter(mAdapter);

                                // Up to three fraction digits, with trailing zeros dropped, in the
                                // default locale. For example 7.0 shows as "7", 12.5 as "12.5" and
                                // 3.14159 as "3.142".
                                DecimalFormat df = new DecimalFormat();
                                df.setMinimumFractionDigits(0);
                                df.setMaximumFractionDigits(3);

                                mTotalTV.setText(df.format(response.body().getData().score_total));
                            }
                        } else
                            Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<Response<RewardsResponse>> call, Throwable t) {
                        if (!isAdded()) return;
                        // Concatenating with "" turns a null message into the text "null" before
                        // logging.
                        Log.d(TAG, "" + t.getMessage());
                        mProgress.dismiss();
                        Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
