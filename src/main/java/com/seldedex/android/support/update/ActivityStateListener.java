package com.seldedex.android.support.update;

public interface ActivityStateListener {
    public void onActivityResume();

    public void onActivityStop();

    public void onActivityDestroy();
}
