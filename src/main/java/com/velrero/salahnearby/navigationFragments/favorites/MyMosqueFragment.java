/*
 * Shows the user's favourite mosques in a list, keeps a local database copy of them, and lets the
 * user pick some of them for the home-screen widget. When the view is built, the list is fetched
 * from the server while online and the reply rewrites the stored Favorites table; offline, or when
 * the reply can't be parsed, the stored rows are shown. favArrayList is the shared state read by
 * the adapter, the empty-list notice, the menu and the widget dialog, so each load replaces it and
 * then calls setWarning. A mosque tap opens the detail screen, and result code 2 from there
 * reloads from the database.
 */
package com.velrero.salahnearby.navigationFragments.favorites;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.activities.DetailViewActivity;
import com.velrero.salahnearby.activities.HowToAddWidget;
import com.velrero.salahnearby.adapters.FavouriteAddToWidgetAdapter;
import com.velrero.salahnearby.adapters.ListViewAdapter;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.listners.MosqueItemClickListener;
import com.velrero.salahnearby.models.ListViewModel;
import com.velrero.salahnearby.sharedPreferences.AppPref;
import com.velrero.salahnearby.sharedPreferences.TipPref;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.GeneralInterface;
import com.velrero.salahnearby.widget.SimpleWidgetProvider;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for both adapters it creates: the favourites list calls
 * onMosqueItemClick, and the widget dialog's adapter is given this as its ItemClickListener.
 */
public class MyMosqueFragment extends Fragment implements FavouriteAddToWidgetAdapter.ItemClickListener, MosqueItemClickListener {

    private static String TAG = "MyMosqueFragment";
    private static final String TAB_POSITION = "tab_position";
    private TextView txtWarning;
    private ListViewAdapter listViewAdapter;
    private LinearLayout tipsFav;
    private Dialog widgetDialog;

    /**
     * Starts as an empty list and is reassigned by each database read; it holds the same model
     * objects whose widget flags the dialog later sets and reads.
     */
    private ArrayList<ListViewModel> favArrayList = new ArrayList<>();

    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * fragment reaches STARTED. On result code 2 from the detail screen, favourites are re-read from
     * the database so changes made there show up.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

        if (result.getResultCode() == 2) {

            listViewAdapter.clearAdapter();

            favArrayList = MyApplication.getWritableDatabase().readFavouriteMosques();

            listViewAdapter.setList(favArrayList);

            setWarning();

        }
    });

    /**
     * Stores the tab index under TAB_POSITION in the fragment arguments, which survive recreation
     * of the fragment.
     */
    public static MyMosqueFragment newInstance(int position) {
        MyMosqueFragment fragment = new MyMosqueFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // we check that the fragment is becoming visible
        if (isVisibleToUser && getView() != null) {
            // getView is null until onCreateView has run, and onCreateView loads the list itself,
            // so only later visibility changes reach this reload.
            parseFavouriteMosqueFromDatabase();
            setWarning();
        }
    }

    /**
     * Shows the empty-list text when favArrayList is null or empty and hides it otherwise; both
     * branches first tell the adapter to redraw, so callers that call setList just before need no
     * separate refresh.
     */
    private void setWarning() {

        if (favArrayList == null || favArrayList.isEmpty()) {
            listViewAdapter.notifyDataSetChanged();
            txtWarning.setText(getString(R.string.txt_mymosque));
            txtWarning.setVisibility(View.VISIBLE);
        } else {
            listViewAdapter.notifyDataSetChanged();
            txtWarning.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.my_mosque_fragment, container, false);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected below are never called for
        // this fragment.
        setHasOptionsMenu(true);

        txtWarning = rootView.findViewById(R.id.txt_warning);
        tipsFav = rootView.findViewById(R.id.tips_favMosque);

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view_notification);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        listViewAdapter = new ListViewAdapter(getActivity());
        listViewAdapter.setClickListener(this);
        recyclerView.setAdapter(listViewAdapter);

        L.setEvent(requireContext(), getClass().getSimpleName());

        // When the check passes, the list comes from the server, whose reply also replaces the
        // stored table; otherwise only the stored rows are shown.
        if (L.isNetworkAvailable(requireActivity())) {
            callGetFavoriteMosques();
        } else {
            parseFavouriteMosqueFromDatabase();
        }

        return rootView;
    }

    /**
     * enqueue returns at once and the callbacks run later on the main thread, Retrofit's default
     * on Android, so the list is filled after onCreateView has returned.
     */
    private void callGetFavoriteMosques() {
        try {
            Call<JsonObject> call = ApiClient.getClient(getActivity()).create(GeneralInterface.class).getFavoriteMosques();
            L.showProgressDialog(getActivity());
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    L.hideProgressDialog();
                    // An answer that comes after the page has gone is dropped.
                    if (!isAdded()) return;
                    String msgResponse = L.getErrorFromNetwork(response.errorBody());
                    L.networkLog("getFavoriteMosques", response, msgResponse);
                    // A 200 with a body is parsed and stored; a 204 or any other code leaves both
                    // the list and the stored table as they were.
                    if (response.code() == 200 && response.body() != null) {
                        parseFavouriteMosques(response.body());
                    } else if (response.code() == 204) {
                        L.t(getActivity(), getString(R.string.no_mosque_records_found));
                    } else {
                        L.handleNetworkError(getActivity(), msgResponse, response.code());
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    L.hideProgressDialog();
                    Log.e(TAG, "getFavoriteMosques : onFailure - " + t.getMessage());
                    // Unreached, the stored copy is shown.
                    if (isAdded()) parseFavouriteMosqueFromDatabase();
                }
            });
        } catch (Exception e) {
            // An exception while building the call is only printed; the list then keeps what it
            // held, which is empty on the first load.
            e.printStackTrace();
        }
    }

    /**
     * Replaces the stored Favorites table and favArrayList with the server's entries, inserting
     * each row as it is parsed. A missing key or a JSON null makes a getAs call throw; the catch
     * then reloads from the database, which by then holds only the rows inserted before the
     * failure.
     */
    private void parseFavouriteMosques(JsonObject jsonObject) {
        try {
            MyApplication.getWritableDatabase().deleteTable("Favorites");

            // Read once before the loop; it is used only to fill a blank maghrib time.
            ListViewModel mDefaultTimes = MyApplication.getWritableDatabase().readDefaultSalatTimes();

            favArrayList.clear();

            JsonArray jsonArray = jsonObject.get("entries").getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {

                ListViewModel model = new ListViewModel();

                JsonObject object = jsonArray.get(i).getAsJsonObject();

                model.setId(object.get("id").getAsString());
                model.setMosqueName(object.get("name").getAsString());
                model.setLat(object.get("latitude").getAsString());
                model.setLng(object.get("longitude").getAsString());
                model.setAddress(object.get("address").getAsString());
                model.setAlertMsg(object.get("alert_message").getAsString());
                // getAsDouble throws if distance is not numeric, which also ends in the database
                // fallback.
                model.setDistance(object.get("distance").getAsDouble());

                // mosque_information and its information key are optional; when either is absent
                // the model's info message is left unset.
                if (object.has("mosque_information")) {
                    JsonObject mosqueInformation = object.get("mosque_information").getAsJsonObject();
                    if (mosqueInformation.has("information")) {
                        model.setInfoMessage(mosqueInformation.get("information").getAsString());
                    }
                }

                JsonObject mosqueTime = object.get("mosque_time").getAsJsonObject();

                model.setUpdatedBy(mosqueTime.get("updated_by").getAsString());
                // A blank time is stored as 23:59, so a fajr of "" becomes "23:59" while "05:10"
                // is kept; each field is fetched twice, once for the test and once for the value.
                model.setFazar((!mosqueTime.get("fajr").getAsString().equals("")) ? mosqueTime.get("fajr").getAsString() : "23:59");
                model.setShurooq((!mosqueTime.get("shurooq").getAsString().equals("")) ? mosqueTime.get("shurooq").getAsString() : "23:59");
                model.setAsar((!mosqueTime.get("asr").getAsString().equals("")) ? mosqueTime.get("asr").getAsString() : "23:59");

                // Maghrib alone has a second fallback: a blank value takes the maghrib of the
                // stored default salat times when that row exists and its value passes
                // L.isNotNull, and only otherwise becomes 23:59.
                if (!mosqueTime.get("maghrib").getAsString().equals("")) {
                    model.setMagrib(mosqueTime.get("maghrib").getAsString());
                } else if (mDefaultTimes != null && L.isNotNull(mDefaultTimes.getMagrib())) {
                    model.setMagrib(mDefaultTimes.getMagrib());
                } else {
                    model.setMagrib("23:59");
                }

                // From isha on the blank test uses isEmpty, which gives the same result as the
                // equals("") test above.
                model.setIsha((!mosqueTime.get("isha").getAsString().isEmpty()) ? mosqueTime.get("isha").getAsString() : "23:59");
                model.setDuhar((!mosqueTime.get("dhuhr").getAsString().isEmpty()) ? mosqueTime.get("dhuhr").getAsString() : "23:59");
                model.setJuma((!mosqueTime.get("juma").getAsString().isEmpty()) ? mosqueTime.get("juma").getAsString() : "23:59");
                model.setJuma2((!mosqueTime.get("juma_2").getAsString().isEmpty()) ? mosqueTime.get("juma_2").getAsString() : "23:59");
                model.setEid1((!mosqueTime.get("eid_1").getAsString().isEmpty()) ? mosqueTime.get("eid_1").getAsString() : "23:59");
                model.setEid2((!mosqueTime.get("eid_2").getAsString().isEmpty()) ? mosqueTime.get("eid_2").getAsString() : "23:59");
                // updated_at is copied as given, with no fallback for a blank value.
                model.setUpdatedAt(mosqueTime.get("updated_at").getAsString());

                favArrayList.add(model);

                // Rows are inserted one by one, so the table matches favArrayList up to the last
                // entry reached.
                MyApplication.getWritableDatabase().insertIntoFavouriteMosqueList(model);

            }

            listViewAdapter.setList(favArrayList);

            setWarning();

        } catch (Exception e) {

            Log.e(TAG, "parseFavouriteMosques" + e);
            parseFavouriteMosqueFromDatabase();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The tip is shown on each view creation until it is tapped once; the tap hides it and
        // saves true, so later views skip this block and keep the layout's own visibility for it.
        boolean savedTipState = TipPref.getShareTip(requireContext());
        if (!savedTipState) {

            tipsFav.setVisibility(View.VISIBLE);

            tipsFav.setOnClickListener(view1 -> {
                tipsFav.setVisibility(View.GONE);
                TipPref.saveShareTip(requireActivity(), true);
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads from the database for result code 2, the same code the launcher above reacts to.
        if (2 == resultCode) {

            parseFavouriteMosqueFromDatabase();
        }

    }

    /**
     * Replaces favArrayList with a fresh read of the local table and redraws; an exception after
     * the adapter is cleared is only logged, so the list can stay empty.
     */
    private void parseFavouriteMosqueFromDatabase() {
        try {

            listViewAdapter.clearAdapter();

            favArrayList.clear();

            favArrayList = MyApplication.getWritableDatabase().readFavouriteMosques();

            listViewAdapter.setList(favArrayList);

            setWarning();

        } catch (Exception e) {

            Log.e(TAG, "parseFavouriteMosqueFromDatabase" + e);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.blank_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();

        // Adding to the widget needs at least one favourite; with none, only a message is shown
        // and no dialog opens.
        if (id == R.id.addToWidget) {
            if (!favArrayList.isEmpty()) {
                setAlertDialog(getActivity(), favArrayList);
            } else {
                L.t(getActivity(), getString(R.string.msg_plz_add_masjid_in_fav));
            }
        } else if (id == R.id.help) {
            startActivity(new Intent(getContext(), HowToAddWidget.class));
        } else {
            // Unhandled items go to the superclass and its result is returned; handled ones return
            // true.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * The adapter gets the same model objects, and the Add button reads getAddedToWidget from
     * them. Their flags are cleared first, so only the ticks of this opening count.
     */
    private void setAlertDialog(Context context, ArrayList<ListViewModel> arrayList) {
        for (ListViewModel model : arrayList) {
            model.setAddedToWidget(false);
        }
        // Kept in a field and closed with cancel by the Cancel button, or by Add once at least one
        // mosque is ticked.
        widgetDialog = new Dialog(context);
        widgetDialog.setContentView(R.layout.dialog_list_fav_mosque);

        FavouriteAddToWidgetAdapter favouriteAddToWidgetAdapter = new FavouriteAddToWidgetAdapter(context, arrayList, widgetDialog);
        favouriteAddToWidgetAdapter.setClickListener(this);

        RecyclerView recyclerViewFavMosque = widgetDialog.findViewById(R.id.recyclerViewFavMosque);

        recyclerViewFavMosque.setAdapter(favouriteAddToWidgetAdapter);
        recyclerViewFavMosque.setLayoutManager(new LinearLayoutManager(context));

        Button btnAdd = widgetDialog.findViewById(R.id.btn_add);
        Button btnCancel = widgetDialog.findViewById(R.id.btn_cancel);

        btnAdd.setOnClickListener(v -> {

            // Counts the ticked models; with none ticked a toast asks for a choice and the dialog
            // stays open.
            int count = 0;
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).getAddedToWidget()) {
                    count++;
                }
            }

            if (count > 0) {

                // The widget table is emptied first, so after Add it holds exactly the ticked
                // mosques.
                MyApplication.getWritableDatabase().deleteTable("Widget_salat_times");
                StringBuilder widgetMosque = new StringBuilder();

                for (int i = 0; i < arrayList.size(); i++) {

                    ListViewModel model = arrayList.get(i);

                    if (model.getAddedToWidget()) {
                        // Ids are joined with a trailing comma and the growing string is saved
                        // after each ticked mosque, so ticking ids 5 and 9 saves "5," and then
                        // "5,9,", and the last save is what remains.
                        widgetMosque.append(model.getId()).append(",");
                        // Each ticked mosque is inserted on its own and sends its own widget
                        // update broadcast.
                        addWidgetMosqueData(model);

                        AppPref.saveWidget1stMosque(getActivity(), widgetMosque.toString());

                    }
                }

                L.t(context, context.getString(R.string.msg_added_to_widget_successfully));
                widgetDialog.cancel();

            } else {
                Toast.makeText(context, "Select any one mosque for add to widget", Toast.LENGTH_SHORT).show();
            }
        });

        btnCancel.setOnClickListener(v -> widgetDialog.cancel());
        widgetDialog.show();
    }

    /**
     * Inserts one mosque into the widget table, then broadcasts ACTION_APPWIDGET_UPDATE to
     * SimpleWidgetProvider with the ids of every placed widget of that provider, so each one
     * redraws; with no widget placed the id array is empty. Failures are only logged.
     */
    private void addWidgetMosqueData(ListViewModel model) {
        try {

            MyApplication.getWritableDatabase().insertIntoWidgetSalatTimes(model);
            Intent intent = new Intent(getActivity(), SimpleWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(getActivity(), SimpleWidgetProvider.class));

            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            requireActivity().sendBroadcast(intent);
        } catch (Exception e) {
            Log.e("TAG", "addWidgetMosqueData " + e.getMessage());
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onMosqueItemClick(Context context, ListViewModel mosque) {
        try {

            Intent intent = new Intent(context, DetailViewActivity.class);
            // putExtra accepts the model only because ListViewModel is Parcelable or Serializable;
            // starting through the launcher lets a result code of 2 refresh this list.
            intent.putExtra("data", mosque);
            activityResultLauncher.launch(intent);

        } catch (Exception e) {
            Log.e(TAG, "startDetailView" + e);
        }
    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
