/*
 * Shows one catalog in one of two ways, chosen by which callback the presenter invokes: a
 * sectioned list with per-item add buttons, or a two-column grid filtered by section. onCreateView
 * builds the presenter and interactor for catalogId, binds the views, then asks for the catalog.
 * The presenter then drives the screen through loadItemsInMenu or loadItemsInGrid,
 * loadSectionInFilter, filterSection, navigateToItem and the progress and error methods. Shared
 * static state in EICApp is read and written here: the options menu, user and store ids, the
 * email-validated flag and the master flag. The filter menu item is shown when the grid or the
 * sections load, and hidden again in onPause.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.Config;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.Endpoints;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.domain.interactor.GetCatalogListImpl;
import com.jalleno.promoincloud.domain.model.Item;
import com.jalleno.promoincloud.domain.model.Section;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.model.UserControlResponse;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitBeaconAPIRepository;
import com.jalleno.promoincloud.executor.MainThreadExecutorImp;
import com.jalleno.promoincloud.executor.ThreadExecutor;
import com.jalleno.promoincloud.ui.adapter.CatalogAdapter;
import com.jalleno.promoincloud.ui.adapter.ItemListSectionAdapter;
import com.jalleno.promoincloud.ui.presenter.CatalogPresenter;
import com.jalleno.promoincloud.ui.presenter.CatalogPresenterImpl;
import com.jalleno.promoincloud.ui.view.CatalogView;
import com.jalleno.promoincloud.util.DialogUtil;
import com.jalleno.promoincloud.util.MessageUtil;
import com.jalleno.promoincloud.util.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class CatalogFragment extends Fragment implements CatalogView {

    /**
     * Bundle keys under which newInstance stores the values that onCreate reads back.
     */
    private static final String CATALOG_ID = "catalogId";
    private static final String IS_MASTER = "IS_MASTER";
    private static final String SHOW_PLUS_BUTTON = "show_plus_button";
    /**
     * Read in onCreate, which runs before onCreateView, so it is set by the time the interactor is
     * built.
     */
    private int catalogId;
    /**
     * Passed to CatalogAdapter and copied to EICApp.isMasterCatalog.
     */
    private boolean isMaster;
    /**
     * Decides whether list rows get an add listener, and is forwarded to ItemFragment when an item
     * is opened.
     */
    private boolean showPlusButton;

    @BindView(R.id.rv_catalog_list)
    RecyclerView categoryListRV;

    @BindView(R.id.lv_menu_list)
    ListView menuListLV;

    @BindView(R.id.spn_section)
    Spinner sectionSPN;

    @BindView(R.id.ib_filter)
    ImageButton filterIB;

    @BindView(R.id.tv_message_catalog_void)
    TextView messageCatalogVoidTV;

    @BindView(R.id.rl_catalog_void)
    RelativeLayout catalogVoidRL;

    StaggeredGridLayoutManager catalogManager;
    CatalogPresenter catalogPresenter;
    /**
     * Assigned only in loadItemsInGrid when there are items; filterSection relies on it being set.
     */
    CatalogAdapter catalogAdapter;
    /**
     * Holds the dialog from showProgressDialog until hideProgressDialog removes it; each show call
     * overwrites it.
     */
    ProgressDialog pd;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CatalogFragment.
     */
    public static CatalogFragment newInstance(int catalogId, boolean isMaster, boolean showPlusButton) {
        // Values travel in the arguments Bundle so they survive the framework re-creating the
        // fragment through the empty constructor.
        CatalogFragment fragment = new CatalogFragment();
        Bundle args = new Bundle();
        args.putInt(CATALOG_ID, catalogId);
        args.putBoolean(IS_MASTER, isMaster);
        args.putBoolean(SHOW_PLUS_BUTTON, showPlusButton);
        fragment.setArguments(args);
        return fragment;
    }

    public CatalogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            catalogId = getArguments().getInt(CATALOG_ID);
            isMaster = getArguments().getBoolean(IS_MASTER);
            // Publishes the master flag app-wide through a static field.
            EICApp.isMasterCatalog = isMaster;
        }
        showPlusButton = getArguments().getBoolean(SHOW_PLUS_BUTTON);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_catalog, container, false);
        // A new presenter and interactor are built on every onCreateView, so coming back from the
        // back stack reloads the catalog.
        catalogPresenter = new CatalogPresenterImpl(this, new GetCatalogListImpl(new ThreadExecutor(),
                new MainThreadExecutorImp(), new RetrofitBeaconAPIRepository(Endpoints.endpoint), catalogId));
        // Binding must precede the request on the next line, because the presenter's callbacks
        // write to the bound views.
        ButterKnife.bind(this, view);
        catalogPresenter.getCatalogFromRepository(getString(R.string.allSections));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The host activity must be a BaseActivity, since it is cast to one to show the footer.
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity)getActivity()).showFooter();
    }

    /**
     * Builds one ItemListSectionAdapter holding a header row per section followed by that
     * section's items. For example, sections A with two items and B with one give rows: header A,
     * a1, a2, header B, b1. Row clicks go to the presenter; add-button clicks add to the cart,
     * after an email-validation check when one is needed.
     */
    @Override
    public void loadItemsInMenu(List<Section> sections) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // INVALID_POSITION means the view no longer maps to a row, so the click is ignored.
                int position = menuListLV.getPositionForView(view);
                if (position != AdapterView.INVALID_POSITION) {
                    Item model = (Item) menuListLV.getAdapter().getItem(position);
                    // The presenter gets only the item id; it decides what opening an item does.
                    catalogPresenter.onClickCatalog(model.getId());
                }
            }
        };

        View.OnClickListener onClickAddButton = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Seller builds and already validated users add at once; everyone else first has
                // their validation state fetched from the server.
                if (Config.SELLER_APP || EICApp.emailValidated) {
                    onClickPlusButton(view);
                } else {
                    // This local dialog shadows the field pd, so it is separate from the
                    // catalog-loading dialog.
                    final ProgressDialog pd = Utils.createProgressDialog(getActivity(),
                            getActivity().getString(R.string.loading));
                    EICApp.getV2RestClient().getv2API().getUserControl(EICApp.userID,
                            EICApp.storeID).enqueue(new Callback<Response<UserControlResponse>>() {
                        @Override
                        public void onResponse(Call<Response<UserControlResponse>> call,
                                               retrofit2.Response<Response<UserControlResponse>> response) {
                            // Dismissed before the isAdded check, so the dialog closes even when
                            // the fragment has left.
                            pd.dismiss();
                            // The user may have left the catalog while the check ran.
                            if (!isAdded()) return;
                            // Anything other than a body whose code equals EICApp.HTTP_CREATED
                            // counts as failure, including the null body Retrofit gives for
                            // non-2xx responses.
                            if (response.body() == null || response.body().getCode() != EICApp.HTTP_CREATED) {
                                Toast.makeText(getActivity(),
                                        getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            } else {
                                // A value of 0 or more blocks the add and shows a popup offering
                                // to resend the validation email; for example 0 shows the popup
                                // and -1 adds the item.
                                if(response.body().getData().num_day_validation >= 0) {
                                    SweetAlertDialog dialog = Utils.createPopup(
                                            getString(R.string.warning),
                                            getString(R.string.control_validate_email),
                                            getString(R.string.resend_validation_email), getActivity());
                                    // Confirming only resends the email; the item is not added on
                                    // this path.
                                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(final SweetAlertDialog dialog) {
                                            EICApp.getV2RestClient().getv2API().resendValidationEmail(EICApp.userID,
                                                    EICApp.storeID).enqueue(new Callback<Response<Void>>() {
                                                @Override
                                                public void onResponse(Call<Response<Void>> call,
                                                                       retrofit2.Response<Response<Void>> response) {
                                                    // Closes the popup before the isAdded check, on
                                                    // success and failure alike.
                                                    dialog.dismiss();
                                                    if (!isAdded()) return;
                                                    if (response.body() == null
                                                            || response.body().getCode() != EICApp.HTTP_CREATED) {
                                                        Toast.makeText(getActivity(),
                                                                getActivity().getString(R.string.network_error),
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<Response<Void>> call,
                                                                      Throwable t) {
                                                    dialog.dismiss();
                                                    if (!isAdded()) return;
                                                    Toast.makeText(getActivity(),
                                                            getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    // Negative day count: the user may add without validating.
                                    onClickPlusButton(view);
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<Response<UserControlResponse>> call, Throwable t) {
                            pd.dismiss();
                            if (!isAdded()) return;
                            Toast.makeText(getActivity(),
                                    getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };

        // Without the plus button, the adapter receives a null add listener.
        showPlusButton = getArguments().getBoolean(SHOW_PLUS_BUTTON);
        if(!showPlusButton) {
            onClickAddButton = null;
        }
        ItemListSectionAdapter adapter = new ItemListSectionAdapter(getActivity(), onClickListener, onClickAddButton);

        for(Section section : sections) {
            // A header row is a fresh Item that carries only the section name.
            Item model = new Item();
            model.setName(section.getName());
            adapter.addSectionHeaderItem(model);
            for(Item item: section.getItems()) {
                adapter.addItem(item);
            }
        }

        // When the adapter reports size 0, the void-catalog message is shown in place of the list.
        if(adapter.getSize() == 0){
            categoryListRV.setVisibility(View.GONE);
            messageCatalogVoidTV.setText(getString(R.string.catalog_void));
            catalogVoidRL.setVisibility(View.VISIBLE);
        } else {
            // The list takes the place of the grid.
            menuListLV.setAdapter(adapter);
            categoryListRV.setVisibility(View.GONE);
            menuListLV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resolves the clicked row's item and adds it to the cart of EICApp.selectedStore. It then
     * raises the cart badge by parsing its current text, so "3" becomes "4". The badge text must
     * parse as an integer and EICApp.menu must hold the cart action.
     */
    private void onClickPlusButton(View view) {
        int position = menuListLV.getPositionForView(view);
        if (position != AdapterView.INVALID_POSITION) {
            Item model = (Item) menuListLV.getAdapter().getItem(position);
            OrderManagement.getInstance().getCart(EICApp.selectedStore).getCartItem().addItem(model);
            MenuItem menuItem = EICApp.menu.findItem(R.id.action_cart);
            TextView countTV = menuItem.getActionView().findViewById(R.id.tv_item_count);
            int count = Integer.parseInt(countTV.getText().toString());
            countTV.setText((count + 1) + "");
            Toast.makeText(getActivity(), getString(R.string.element_added), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void loadItemsInGrid(List<Item> items, int layout) {
        // The catalog can arrive after the user left this screen.
        if (!isAdded()) return;
        // An empty list shows the void-catalog message and leaves the grid hidden.
        if(items.size() == 0){
            categoryListRV.setVisibility(View.GONE);
            messageCatalogVoidTV.setText(getString(R.string.catalog_void));
            catalogVoidRL.setVisibility(View.VISIBLE);
        } else {
            // A new adapter on each call; it receives the presenter and the master flag.
            catalogAdapter = new CatalogAdapter(items, getActivity(), isMaster, catalogPresenter);
            menuListLV.setVisibility(View.GONE);
            // Two columns stacked vertically.
            catalogManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            // Tells RecyclerView that adapter changes do not alter its own size, so it skips
            // re-measuring itself.
            categoryListRV.setHasFixedSize(true);
            categoryListRV.setLayoutManager(catalogManager);
            categoryListRV.setAdapter(catalogAdapter);
            categoryListRV.setVisibility(View.VISIBLE);
            setFilter();
            // Every spinner selection is sent to the presenter as a section id, position 0
            // included. Position 0 is treated as "no filter" for the icon: it shows the filter
            // icon, and any other position shows the remove-filter icon.
            sectionSPN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Section s = (Section) parent.getItemAtPosition(position);
                    if(position == 0) {
                        filterIB.setImageResource(R.drawable.ic_filter);
                    } else {
                        filterIB.setImageResource(R.drawable.ic_filter_remove);
                    }
                    catalogPresenter.onFilter(s.getId());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    private void setFilter(){
        // EICApp.menu must already hold the filter action, or findItem returns null.
        MenuItem filterButtonMenu = EICApp.menu.findItem(R.id.action_filter);
        filterButtonMenu.setVisible(true);
    }


    /**
     * The same sections list backs both the spinner and the dialog list opened from the filter
     * menu item, so a row position in the dialog is the same position in the spinner. Picking a
     * dialog row selects that spinner position, which fires the spinner listener set in
     * loadItemsInGrid.
     */
    @Override
    public void loadSectionInFilter(List<Section> sections) {
        if (!isAdded()) return;
        MenuItem item = EICApp.menu.findItem(R.id.action_filter);
        item.setVisible(true);
        sectionSPN.setAdapter(new ArrayAdapter<Section>(getActivity(), android.R.layout.simple_spinner_item, sections));
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Inflated with no parent, because the dialog hosts the view itself.
                View view = inflater.inflate(R.layout.filter_list,null);

                builderSingle.setView(view);

                final AlertDialog alertDialog = builderSingle.create();
                ListView lv = view.findViewById(R.id.lv);
                lv.setAdapter(new ArrayAdapter<Section>(getActivity(),android.R.layout.simple_list_item_1,sections));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The spinner holds the chosen section and filters by it.
                        sectionSPN.setSelection(position);
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
                // Returning true marks the menu click as handled.
                return true;
            }
        });


    }

    @Override
    public void filterSection(int sectionId) {
        // The section id goes to the adapter's Filter as a decimal string, for example 12 becomes
        // "12". The completion callback does nothing.
        catalogAdapter.getFilter().filter(Long.toString(sectionId), new Filter.FilterListener() {

            @Override
            public void onFilterComplete(int i) {
            }
        });
    }

    /**
     * Resets the spinner to position 0, which runs its listener: the icon goes back to the filter
     * icon and the presenter gets the first section's id. Nothing happens when position 0 is
     * already selected.
     */
    @OnClick(R.id.ib_filter)
    protected void onClickFilter(){
        if(sectionSPN.getSelectedItemPosition() != 0) {
            sectionSPN.setSelection(0);
        }
    }

    @Override
    public void navigateToItem(int itemId) {
        // showPlusButton is forwarded so the item screen matches this one's add behaviour.
        Fragment fragment = ItemFragment.newInstance(itemId, showPlusButton);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        // Back-stacked, so pressing Back returns to this catalog, whose view is then re-created.
        ft.addToBackStack(null);
        ft.commit();
    }


    @Override
    public void showError() {
        // Presenter callbacks can arrive after the fragment is detached, when getActivity and
        // getString are unusable.
        if(isAdded()) {
            MessageUtil.showShortMessage(getActivity(), getString(R.string.network_error));
        }
    }

    @Override
    public void showProgressDialog() {
        pd = DialogUtil.createProgressDialog(getActivity(), getString(R.string.loading_catalog));
    }

    @Override
    public void hideProgressDialog() {
        DialogUtil.removeProgressDialog(pd);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the filter action so other screens do not show it; loadSectionInFilter and
        // setFilter show it again.
        MenuItem filterButtonMenu = EICApp.menu.findItem(R.id.action_filter);
        filterButtonMenu.setVisible(false);
    }
}
