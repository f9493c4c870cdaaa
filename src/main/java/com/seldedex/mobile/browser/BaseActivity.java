package com.seldedex.mobile.browser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the browser's activities. The content view comes from getLayoutResId(), which is called
 * once in onCreate before the subclass looks up its views.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
    }

    public abstract int getLayoutResId();
}
