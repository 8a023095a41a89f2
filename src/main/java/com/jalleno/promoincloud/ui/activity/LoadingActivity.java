/*
 * Shows the loading screen with the installed version label and hands control to a
 * LoadingPresenterImpl, bound to this activity as its LoadingView.
 */
package com.jalleno.promoincloud.ui.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleno.R;
import com.jalleno.promoincloud.ui.presenter.LoadingPresenter;
import com.jalleno.promoincloud.ui.presenter.LoadingPresenterImpl;
import com.jalleno.promoincloud.ui.view.LoadingView;

public class LoadingActivity extends AppCompatActivity implements LoadingView {

    int mAnimationDuration = 150;

    LoadingPresenter mLoadingPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        startAnimation();
        TextView tv_version = findViewById(R.id.tv_version);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            // build_version is formatted with versionName, so that resource must take one format
            // argument.
            tv_version.setText(getString(R.string.build_version, version));

        } catch (Exception e) {


            // A failed package lookup is shown as a short toast and does not stop startup.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();

        }

        // Created last, after the layout and version label are in place, since the presenter
        // drives this view.
        mLoadingPresenter = new LoadingPresenterImpl(this);

    }

    @Override
    public void startAnimation() {



    }


}
