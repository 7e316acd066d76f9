package app.util2;

import com.nortalia.android.utils.AppOpenManager;

public class AppOpenFullScreenCallback extends aa.d_2 {
    public final AppOpenManager appOpenManager;

    public AppOpenFullScreenCallback(AppOpenManager appOpenManager) {
        this.appOpenManager = appOpenManager;
    }

    /**
     * The argument is ignored, so isShowingAd and appOpenAd keep their values on this path.
     */
    @Override
    public void c(aa.a_2 adError) {
    }

    @Override
    public void a() {
        AppOpenManager appOpenManager = this.appOpenManager;
        appOpenManager.appOpenAd = null;
        // isShowingAd is static and shared by every AppOpenManager.
        AppOpenManager.isShowingAd = false;
        appOpenManager.loadAd();
    }

    @Override
    public void f() {
        AppOpenManager.isShowingAd = true;
    }
}
