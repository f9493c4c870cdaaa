package com.seldedex.mobile.browser;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the browser's activities. The content view comes from getLayoutResId(), which is called
 * once in onCreate before the subclass looks up its views. Where the theme gives an action bar,
 * it shows the up arrow, which the subclasses answer as android.R.id.home.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the subclass's own onCreate code runs after super, so it must not rely on
        // fields set there.
        setContentView(getLayoutResId());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public abstract int getLayoutResId();
}
