package com.velrero.salahnearby.appIntro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.sharedPreferences.UserPref;

/**
 * Introduction shown once over the main screen on the first start. However it is closed, it is
 * not shown again.
 */
public class DefaultIntro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.btn_intro_done).setOnClickListener(v -> finish());
    }

    @Override
    public void finish() {
        UserPref.saveUserShowIntro(this, true);
        super.finish();
    }
}
