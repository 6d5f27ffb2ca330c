package app.nortadex.com;

import android.webkit.JavascriptInterface;

public class AndroidWebViewBridge {

    MainActivity mainActivity;

    AndroidWebViewBridge(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }


    // Exposed to page JavaScript; any non-zero value enables swipe-to-reload.
    @JavascriptInterface
    public void toggleReloadSwipe(int enabled) {
        mainActivity.toggleReloadSwipe(enabled != 0);
    }
}
