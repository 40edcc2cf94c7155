/*
 * Shows the mosque browser as two tabs, a list and a map, that share one content area. Each tab
 * selection replaces that area with a new ListViewFragment or MapViewFragment, so a fragment's
 * state is not kept when the user switches away and back. At start the list tab is selected and
 * its fragment loaded. Each tab shows its own inflated title and icon view.
 */
package com.velrero.salahnearby.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.fontawesome.TextAwesome;
import com.velrero.salahnearby.navigationFragments.browse.ListViewFragment;
import com.velrero.salahnearby.navigationFragments.browse.MapViewFragment;

import java.util.Objects;

public class BrowseMosqueActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.setStatusbar(this);
        setContentView(R.layout.activity_browse_mosque);
        final LinearLayout layout = findViewById(R.id.main_layout);
        final RelativeLayout relativeLayout = findViewById(R.id.main_content);
        ViewCompat.setOnApplyWindowInsetsListener(layout, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Pad the content so it stays clear of the system bars and display cutout
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                relativeLayout.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
        });
        init();
        L.setEvent(this, getClass().getSimpleName());
    }


    /**
     * To initialize the control and variable , here
     */
    public void init() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws at once if no action bar was set, and the next line relies on this
        // check having passed.
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Creating the list tab
        TabLayout.Tab listTab = tabLayout.newTab();
        // The tags label the two tabs, but selection below is handled by position, not by tag.
        listTab.setTag(TAB_1_TAG);
        listTab.setCustomView(setIndicator(getString(R.string.txt_list), R.string.fa_list));
        tabLayout.addTab(listTab);
        // Creating the map tab
        TabLayout.Tab mapTab = tabLayout.newTab();
        mapTab.setTag(TAB_2_TAG);
        mapTab.setCustomView(setIndicator(getString(R.string.txt_Map), R.string.fa_map_marker));
        tabLayout.addTab(mapTab);
        // The tab is selected before the listener below is added, so no callback fires. That is
        // why the list fragment is loaded directly two lines down.
        tabLayout.selectTab(listTab);
        // Passing null removes the selection underline, leaving the custom tab views to show the
        // tabs.
        tabLayout.setSelectedTabIndicator(null);
        loadFragment(new ListViewFragment());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                // Positions follow the order the tabs were added: 0 is the list and 1 is the map.
                switch (tabPosition) {
                    case 0:
                        loadFragment(new ListViewFragment());
                        break;
                    case 1:
                        loadFragment(new MapViewFragment());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        TextView txtTitle = toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText(getString(R.string.title_activity_browse_mosque));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Description: To set the icons on each tab
     *
     * @param title : title of tab
     * @param icon  : icon of tab
     * @return : it returns the complete view of each tab with icon and title
     */
    private View setIndicator(String title, int icon) {
        // Each call inflates a new tab_item view. The icon argument is a string resource id, which
        // becomes the TextAwesome's text.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView titleText = tabIndicator.findViewById(R.id.txt_tabtxt);
        TextAwesome iconTab = tabIndicator.findViewById(R.id.img_tabtxt);
        titleText.setText(title);
        iconTab.setText(icon);
        return tabIndicator;
    }


    private void loadFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes whatever fragment is in the container and adds the new one. commit
        // schedules the transaction instead of running it at once.
        transaction.replace(R.id.bottom_tab_content, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * These tags are attached to the list and map tabs in init.
     */
    private final static String TAB_1_TAG = "tab_1";
    private final static String TAB_2_TAG = "tab_2";

}
