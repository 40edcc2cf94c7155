/*
 * Builds the about screen: onCreate inflates the layout and calls init, which sets up a toolbar
 * with an up arrow, fills the version and title labels, applies a bundled font to one heading and
 * registers the activity as the click handler for three views. onClick then routes each tap by
 * view id to a web page, an email chooser or a policy dialog. onOptionsItemSelected closes the
 * screen when the up arrow is pressed.
 */
package com.velrero.salahnearby.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.dialogsAndValidations.L;

public class AboutUsActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.setStatusbar(this);
        setContentView(R.layout.activity_about_us);
        // init must run after setContentView, because each findViewById in it searches the
        // inflated layout and would return null before it exists.
        init();
        L.setEvent(this, this.getClass().getSimpleName());
    }

    /* method to initialize all components of layout */
    public void init() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txtVersionCode = findViewById(R.id.txt_versioncode);
        TextView txtPrivacyPolicy = findViewById(R.id.txt_privacy_policy);
        ImageView icFacebook = findViewById(R.id.ic_facebook);
        ImageView icMail = findViewById(R.id.ic_mail);

        TextView txtSalah = findViewById(R.id.txt_salah);
        txtSalah.setTypeface(Typeface.createFromAsset(getAssets(), "font_Prida_Bold.otf"));

        // The activity is the one listener for all three views, so onClick has to branch on view
        // id, and a view added here needs a matching case there.
        txtPrivacyPolicy.setOnClickListener(this);
        icFacebook.setOnClickListener(this);
        icMail.setOnClickListener(this);
        // The label reads as the txt_app_version string, then a space, then the version literal,
        // so changing the version means editing this line.
        txtVersionCode.setText(getString(R.string.txt_app_version).concat(" ").concat("3.1.3"));
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.title_activity_about_us));

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ic_facebook:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/app-page/"));
                startActivity(intent);
                break;
            case R.id.ic_mail:
                // The recipient goes in as a one-element EXTRA_EMAIL array, and createChooser lets
                // the user pick the sending app under the txt_send_email title.
                Intent intentEmail = new Intent(Intent.ACTION_SEND);
                intentEmail.setType("plain/text");
                intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app.example"});
                startActivity(Intent.createChooser(intentEmail, getString(R.string.txt_send_email)));
                break;
            case R.id.txt_privacy_policy:
                L.setAlertDialogPolicy(this);
                break;
        }

    }

    /* used to go to back activity */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item finishes the activity, and the call still falls through to super
        // so other items keep their default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
