package com.velrero.salahnearby.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velrero.salahnearby.R;

/**
 * Tells how to put the salah-times widget on the home screen.
 */
public class HowToAddWidget extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_add_widget);
    }
}
