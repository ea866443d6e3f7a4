package com.dorrobex.taskty.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher. It opens Categories with the extras it was started with (a tapped notification's),
 * which Categories routes on, and closes.
 */
public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, Categories.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
