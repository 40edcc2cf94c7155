/*
 * Fills a home-screen widget with salat times for up to two mosques read from the app's database.
 * On each update the provider reloads the stored rows into a shared list and builds fresh
 * RemoteViews from the widget layout. It fills the first row from the first entry and, when a
 * second entry exists, the second row from it. With exactly one entry the second row is hidden and
 * its text views are reset to a fixed string resource; with no entries, neither row's visibility
 * nor its text is touched. The built views are then pushed to each widget id in turn.
 */
package com.velrero.salahnearby.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.models.ListViewModel;

import java.util.ArrayList;

/**
 * Implementation of App Widget functionality.
 */
public class SimpleWidgetProvider extends AppWidgetProvider {

    /**
     * Holds the rows read from the database for the widget being built; it lives on the provider
     * instance and is cleared and refilled for every widget id, so rows from an earlier pass never
     * pile up.
     */
    private final ArrayList<ListViewModel> data = new ArrayList<>();

    /**
     * Called by the framework with the ids of the widgets to refresh; each id gets its own freshly
     * built views.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            // Reload the stored salat times so entries are not duplicated per widget
            data.clear();
            // The database is read once per widget id rather than once per call, so three widgets
            // mean three reads of the same rows.
            data.addAll(MyApplication.getWritableDatabase().readWidgetSalatTimes());
            int appWidgetId = appWidgetIds[i];

            // Get the layout for the App Widget
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.simple_widget);
            // Two or more rows means both rows are shown and only the first two entries are used;
            // any later entry is ignored. For example, with five stored mosques, entries 0 and 1
            // fill the two rows.
            if (data.size() > 1){

                views.setViewVisibility(R.id.itemViewRow,View.VISIBLE);
                views.setViewVisibility(R.id.itemViewRow1,View.VISIBLE);

                ListViewModel model = data.get(0);

                // A null field is skipped, so that text view keeps whatever text the layout itself
                // defines, because this RemoteViews was just created from the layout.
                if (model.getMosqueName() != null){
                    views.setTextViewText(R.id.txt_mosque_name,model.getMosqueName());
                }
                if (model.getFazar() != null){
                    views.setTextViewText(R.id.txt_fazar,model.getFazar());
                }
                if (model.getDuhar() != null){
                    views.setTextViewText(R.id.txt_duhar,model.getDuhar());
                }
                if (model.getAsar() != null){
                    views.setTextViewText(R.id.txt_asar,model.getAsar());
                }
                if (model.getMagrib() != null){
                    views.setTextViewText(R.id.txt_magrib,model.getMagrib());
                }
                if (model.getIsha() != null){
                    views.setTextViewText(R.id.txt_isha,model.getIsha());
                }
                if (model.getJuma() != null){
                    views.setTextViewText(R.id.txt_juma,model.getJuma());
                }


                //ROW 2
                ListViewModel model2 = data.get(1);
                // The same null rule applies to the second row, which writes into the views
                // suffixed _2.
                if (model2.getMosqueName() != null){
                    views.setTextViewText(R.id.txt_mosque_name_2,model2.getMosqueName());
                }
                if (model2.getFazar() != null){
                    views.setTextViewText(R.id.txt_fazar_2,model2.getFazar());
                }
                if (model2.getDuhar() != null){
                    views.setTextViewText(R.id.txt_duhar_2,model2.getDuhar());
                }
                if (model2.getAsar() != null){
                    views.setTextViewText(R.id.txt_asar_2,model2.getAsar());
                }
                if (model2.getMagrib() != null){
                    views.setTextViewText(R.id.txt_magrib_2,model2.getMagrib());
                }
                if (model2.getIsha() != null){
                    views.setTextViewText(R.id.txt_isha_2,model2.getIsha());
                }
                if (model2.getJuma() != null){
                    views.setTextViewText(R.id.txt_juma_2,model2.getJuma());
                }
            }else if (data.size() > 0){
                // Exactly one row: the second row is set GONE so only the first mosque shows.
                views.setViewVisibility(R.id.itemViewRow,View.VISIBLE);
                views.setViewVisibility(R.id.itemViewRow1,View.GONE);
                ListViewModel model = data.get(0);

                if (model.getMosqueName() != null){
                    views.setTextViewText(R.id.txt_mosque_name,model.getMosqueName());
                }
                if (model.getFazar() != null){
                    views.setTextViewText(R.id.txt_fazar,model.getFazar());
                }
                if (model.getDuhar() != null){
                    views.setTextViewText(R.id.txt_duhar,model.getDuhar());
                }
                if (model.getAsar() != null){
                    views.setTextViewText(R.id.txt_asar,model.getAsar());
                }
                if (model.getMagrib() != null){
                    views.setTextViewText(R.id.txt_magrib,model.getMagrib());
                }
                if (model.getIsha() != null){
                    views.setTextViewText(R.id.txt_isha,model.getIsha());
                }
                if (model.getJuma() != null){
                    views.setTextViewText(R.id.txt_juma,model.getJuma());
                }

                // The second row's texts are reset even though the row is hidden, so every view in
                // that row holds the same fixed string rather than the layout's own text.
                clearMosque2Data(views, context);

            }

            Intent intent = new Intent(context, SimpleWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }


    /**
     * Writes one string resource into all seven text views of the second row, the mosque name and
     * each prayer time alike.
     */
    private void clearMosque2Data(RemoteViews views, Context context) {
        views.setTextViewText(R.id.txt_mosque_name_2,context.getString(R.string.txt_start_time_00));
        views.setTextViewText(R.id.txt_fazar_2,context.getString(R.string.txt_start_time_00));
        views.setTextViewText(R.id.txt_duhar_2,context.getString(R.string.txt_start_time_00));
        views.setTextViewText(R.id.txt_asar_2,context.getString(R.string.txt_start_time_00));
        views.setTextViewText(R.id.txt_magrib_2,context.getString(R.string.txt_start_time_00));
        views.setTextViewText(R.id.txt_isha_2,context.getString(R.string.txt_start_time_00));
        views.setTextViewText(R.id.txt_juma_2,context.getString(R.string.txt_start_time_00));
    }


    /**
     * Performs the same reset as clearMosque2Data, but on the first row's views.
     */
    private void clearMosque1Data(RemoteViews views, Context context) {
        views.setTextViewText(R.id.txt_mosque_name,context.getString(R.string.txt_start_time_00));
        views.setTextViewText(R.id.txt_fazar,context.getString(R.string.txt_start_time_00));
        views.setTextViewText(R.id.txt_duhar,context.getString(R.string.txt_start_time_00));
        views.setTextViewText(R.id.txt_asar,context.getString(R.string.txt_start_time_00));
        views.setTextViewText(R.id.txt_magrib,context.getString(R.string.txt_start_time_00));
        views.setTextViewText(R.id.txt_isha,context.getString(R.string.txt_start_time_00));
        views.setTextViewText(R.id.txt_juma,context.getString(R.string.txt_start_time_00));
    }
}
