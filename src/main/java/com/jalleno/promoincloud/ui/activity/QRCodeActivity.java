/*
 * Hosts a QR code fragment for the action whose index arrives in the launching intent. Above it
 * sits either a banner image (confirm-order action) or an image slider (all other actions).
 * onCreate binds the views, picks the action, places the fragment, registers with the builder's
 * Otto bus and asks the builder for slider data. The bus then calls slider() with a
 * QRCodeSliderEvent, and slider() fills the slider through loadImages. A flag records bus
 * registration so that onDestroy unregisters only when needed. Pressing back finishes with
 * RESULT_CANCELED and an empty "QRCODE" extra.
 */
package com.jalleno.promoincloud.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.jalleno.R;
import com.jalleno.builder.AppBuilder;
import com.jalleno.builder.events.QRCodeSliderEvent;
import com.jalleno.builder.model.BuilderSlide;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.ui.fragment.QRCodeFragment;
import com.jalleno.promoincloud.util.Utils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QRCodeActivity extends AppCompatActivity {

    @BindView(R.id.qr_code_fragment)
    FrameLayout fragmentContainer;

    @BindView(R.id.sl_qrcode)
    SliderLayout sliderShow;

    @BindView(R.id.iv_banner)
    ImageView imageView;

    private AppBuilder mAppBuilder;

    /**
     * True between registering with AppBuilder's bus in onCreate and unregistering in onDestroy,
     * so each registration is matched by exactly one unregister.
     */
    private boolean mRegisteredToBuilder;
    private QRCodeAction mQRCodeAction;

    /**
     * onCreate picks a constant by its position in values(), not by getValue(), so these positions
     * and values must stay in the same order. For example, an "action" extra of 2 selects
     * ACTION_ASSOCIATE_USER.
     */
    public enum QRCodeAction {
        ACTION_SCAN(0),
        ACTION_CONFIRM_ORDER(1),
        ACTION_ASSOCIATE_USER(2),
        ACTION_ASSOCIATE_CARD(3);

        private final int value;

        QRCodeAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        ButterKnife.bind(this);

        // Bundle.getInt returns 0 when the key is absent, which selects ACTION_SCAN. An index
        // outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        mQRCodeAction = QRCodeAction.values()[getIntent().getExtras().getInt("action")];

        // The confirm-order screen shows the banner only when a non-empty banner URL was passed.
        // Every other action hides the banner and shows the slider instead.
        if (mQRCodeAction==QRCodeAction.ACTION_CONFIRM_ORDER) {
            String banner = getIntent().getExtras().getString("banner");
            if (Utils.isNullOrVoid(banner) == false) {
                imageView.setVisibility(View.VISIBLE);
                Picasso.with(this).load(banner).into(imageView);
            }
        } else {
            imageView.setVisibility(View.GONE);
            sliderShow.setVisibility(View.VISIBLE);
        }
        if (fragmentContainer != null) {
            QRCodeFragment qrCodeFragment = QRCodeFragment.newInstance(mQRCodeAction);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace removes any fragment already in the container before adding the new one for
            // the chosen action.
            transaction.replace(R.id.qr_code_fragment, qrCodeFragment);
            transaction.commit();
        }

        // slider
        sliderShow.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        sliderShow.setPresetTransformer(SliderLayout.Transformer.Fade);

        mAppBuilder = AppBuilder.getInstance();

        // Registering before requestQRCodeSlider ensures this activity is already a subscriber
        // when the builder posts the slider event, since Otto delivers only to registered objects.
        if (!mRegisteredToBuilder) {
            AppBuilder.getBus().register(this);
            mRegisteredToBuilder = true;
        }

        mAppBuilder.requestQRCodeSlider();

        //status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws IllegalArgumentException if the builder's primary colour
            // string cannot be parsed. The status bar uses a darker shade of that colour.
            int color = Color.parseColor(BuilderUtils.primaryColor);
            int darkColor = Utils.calculateDarkColor(color);
            window.setStatusBarColor(darkColor);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRegisteredToBuilder) {
            AppBuilder.getBus().unregister(this);
            mRegisteredToBuilder = false;
        }
    }

    /**
     * An empty list hides the slider entirely. A single slide stops auto-cycling, so one image
     * does not fade into itself. Each slide opens its link in an external viewer when tapped.
     */
    private void loadImages(List<BuilderSlide> listSlide) {

        if (listSlide.size() == 0) {
            sliderShow.setVisibility(View.GONE);
            return;
        }

        if (listSlide.size() == 1) {
            sliderShow.stopAutoCycle();
        }

        // Sets the time each slide stays on screen while auto-cycling, for example with three
        // slides.
        sliderShow.setDuration(EICApp.DURATION);


        for (final BuilderSlide slide : listSlide) {
            DefaultSliderView sliderView = new DefaultSliderView(this);

            sliderView
                    .description(null)
                    .image(slide.image);

            sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView baseSliderView) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Uri.parse accepts any string. startActivity throws ActivityNotFoundException
                    // if no installed app handles the resulting URI.
                    i.setData(Uri.parse(slide.link));
                    startActivity(i);
                }
            });


            sliderShow.addSlider(sliderView);

        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // Callers read the "QRCODE" extra, and an empty string together with RESULT_CANCELED means
        // no code was scanned.
        returnIntent.putExtra("QRCODE", "");
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }


    /**
     * Otto calls this on each QRCodeSliderEvent posted while the activity is registered.
     */
    @Subscribe
    public void slider(QRCodeSliderEvent event) {
        loadImages(event.getQRCodeBuilderSlider());
    }

}
