/*
 * Shows one image, loaded by Picasso from a URL, and turns it into a link. newInstance puts the
 * image URL and link in the arguments bundle, and onCreate reads them back into fields.
 * onCreateView then binds the image view and sets a click handler. A click on a link that contains
 * both "page" and "unico" asks the API for a page id, using the link's last path segment, and
 * opens a PageFragment through goToPage when an id comes back. Any other non-blank link goes to an
 * ACTION_VIEW intent.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalleno.R;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.util.MessageUtil;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;

public class GalleryFragment extends Fragment{
    private static final String IMAGE = "image";
    private static final String LINK = "link";

    @BindView(R.id.iv_image_module)
    ImageView galleryIV;

    private String imageUrl;
    private String link;

    /**
     * The values travel in the arguments bundle, not in constructor parameters, so they are still
     * there when the system recreates the fragment.
     */
    public static GalleryFragment newInstance(String image, String link) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE, image);
        args.putString(LINK, link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null.
        if (getArguments() != null) {
            imageUrl = getArguments().getString(IMAGE);
            link = getArguments().getString(LINK);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.module_image, container, false);
        // Binding fills galleryIV through the generated GalleryFragment_ViewBinding, so it must
        // run before the next lines use that field.
        ButterKnife.bind(this, view);

        Picasso.with(getActivity()).load(imageUrl).into(galleryIV);

        galleryIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A link that is empty or only a scheme prefix counts as no link, and the click
                // does nothing.
                if (!link.equals("") && !link.equals("http://") && !link.equals("https://")) {
                    if(link.contains("page") && link.contains("unico")) {
                        String[] res = link.split("/");
                        String code = res[res.length-1];
                        EICApp.getRestClient().getBicAPI().getPageId(code).enqueue(new Callback<Response<Integer>>() {
                            @Override
                            public void onResponse(Call<Response<Integer>> call, retrofit2.Response<Response<Integer>> response) {
                                // An error status has no body and an unknown page no id: both fail.
                                if (response.body() == null || response.body().getData() == null) onFailure(call, null);
                                // The answer can come after the user left this screen.
                                else if (isAdded()) goToPage(response.body().getData());
                            }

                            @Override
                            public void onFailure(Call<Response<Integer>> call, Throwable t) {
                                // Fragment.getString needs an attached fragment, so the message is
                                // skipped once the fragment is detached.
                                if (!isAdded()) return;
                                MessageUtil.showShortMessage(getActivity(), getString(R.string.page_error));
                            }
                        });

                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        startActivity(intent);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Pops the top back-stack entry, then puts the page in fragment_container and pushes that
     * change onto the back stack. Back then leaves the page for the screen below the popped entry.
     */
    public void goToPage(int page_id) {
        getActivity().getSupportFragmentManager().popBackStack();
        Fragment fragment = PageFragment.newInstance(page_id, null);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
