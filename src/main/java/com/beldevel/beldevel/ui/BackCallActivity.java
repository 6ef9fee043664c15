/*
 * Finishes itself inside onCreate, so launching this activity shows nothing and returns to the
 * screen beneath.
 */
package com.beldevel.beldevel.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BackCallActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        this.finish();
    }
}
