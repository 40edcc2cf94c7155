/*
 * Shows a titled list of the salah types from resources, one row each through
 * AdjustPrayerTimeAdapter, with an up button that closes the screen. The content layout is padded
 * by the system bar and display cutout insets so nothing is drawn under them.
 */
package com.velrero.salahnearby.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.adapters.AdjustPrayerTimeAdapter;
import com.velrero.salahnearby.dialogsAndValidations.L;

import java.util.Arrays;
import java.util.List;

public class AdjustPrayerTimeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.setStatusbar(this);
        setContentView(R.layout.activity_adjust_prayer_time);
        final CoordinatorLayout layout = findViewById(R.id.coordinator);
        final RelativeLayout relativeLayout = findViewById(R.id.main_content);
        // The insets are returned unchanged, so the coordinator's children still receive them
        // after the padding is set.
        ViewCompat.setOnApplyWindowInsetsListener(layout, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Pad the content so it stays clear of the system bars and display cutout
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

                relativeLayout.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
        });


        initControl();
    }


    /**
     * here initialize the controllers of view
     */
    public void initControl() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RecyclerView recyclerView = findViewById(R.id.recyclerView_adjust_prayer_time);
        recyclerView.setLayoutManager(new LinearLayoutManager(AdjustPrayerTimeActivity.this));
        // The adapter is attached before it gets its list. notifyDataSetChanged then makes the
        // RecyclerView draw rows for that list.
        AdjustPrayerTimeAdapter adjustPrayerTimeAdapter = new AdjustPrayerTimeAdapter(AdjustPrayerTimeActivity.this);
        // Arrays.asList gives a fixed-size list backed by the resource array, so adding to or
        // removing from it throws UnsupportedOperationException.
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.salah_types));
        recyclerView.setAdapter(adjustPrayerTimeAdapter);
        adjustPrayerTimeAdapter.setList(list);
        adjustPrayerTimeAdapter.notifyDataSetChanged();
        TextView txtTitle = toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText(getString(R.string.title_activity_adjust_prayer_timme));
        L.setEvent(this, getClass().getSimpleName());
    }

    /**
     * This adds nothing to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the activity, and the item still goes to the superclass afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
