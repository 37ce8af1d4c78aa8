// Stand-in for the merge-SDK host's activity lifecycle hooks, forwarded by the host to the plug-in.
package com.jjyou.elvatix.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

public interface IActivityCallback {
    void attachBaseContext(Context newBase);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onBackPressed();
    void onConfigurationChanged(Configuration newConfig);
    void onCreate(Bundle savedInstanceState);
    void onDestroy();
    void onNewIntent(Intent intent);
    void onPause();
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onRestart();
    void onResume();
    void onSaveInstanceState(Bundle outState);
    void onStart();
    void onStop();
    void onTouchEvent(MotionEvent event);
    void onWindowFocusChanged(boolean hasFocus);
}
