/*
 * Manages one app-wide floating button that opens WirelessControlActivity from any screen. init
 * fills a list of activity names where the button must not appear and subscribes to app lifecycle
 * events. On entering the foreground, showFloatWindow either hides the button for a listed
 * activity or shows it if overlay permission is granted. On entering the background it is
 * dismissed. Overlay permission is checked here but requested only through checkOverlayPermission
 * or gotoGetOverlayPermission, which open the system settings screen.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.ImageView;

import com.evrebex.maxhub.mobile.assistant.R;
import com.evrebex.maxhub.mobile.assistant.modules.app.AppLifeCycleManager;
import com.evrebex.maxhub.mobile.assistant.modules.connect.DevicesActivity;
import com.evrebex.maxhub.mobile.assistant.modules.home.privacy.ServiceTermsAndPrivacyActivity;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.remotecontrol.RemoteControlActivity;
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.WirelessControlActivity;
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.WirelessControlTextEditActivity;
import com.evrebex.maxhub.screensharesdk.common.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppFloatWindow implements AppLifeCycleManager.ActivityLifecycleListener {
    /**
     * Created lazily on the first getInstance call and then reused for the whole process.
     */
    private static AppFloatWindow sAppFloatWindow;

    /**
     * Holds simple class names, not Class objects, so matching ignores the package.
     */
    private List<String> mDenyShowFloatWindowList = new ArrayList<>();
    private FloatWindow mFloatWindow = new FloatWindow();
    public static final int PERMISSION_CODE = 100;

    private AppFloatWindow() {

    }

    public static AppFloatWindow getInstance() {
        if (sAppFloatWindow == null) {
            sAppFloatWindow = new AppFloatWindow();
        }
        return sAppFloatWindow;
    }

    /**
     * Until init runs, the deny list is empty and no lifecycle callbacks arrive, so the button
     * appears only through direct showFloatWindow calls.
     */
    public void init() {
        mDenyShowFloatWindowList.add(DevicesActivity.class.getSimpleName());
        mDenyShowFloatWindowList.add(WirelessControlActivity.class.getSimpleName());
        mDenyShowFloatWindowList.add(RemoteControlActivity.class.getSimpleName());
        mDenyShowFloatWindowList.add(ServiceTermsAndPrivacyActivity.class.getSimpleName());
        mDenyShowFloatWindowList.add(WirelessControlTextEditActivity.class.getSimpleName());
        AppLifeCycleManager.INSTANCE.registerLifycleListener(this);
    }

    public void showFloatWindow(Activity activity) {
        // Dismisses rather than merely skipping, so a button left over from a previous screen
        // disappears when a denied activity comes forward.
        if (mDenyShowFloatWindowList.contains(activity.getClass().getSimpleName())) {
            mFloatWindow.dismiss();
            return;
        }
        // Prevents a second button from being added on top of one already on screen.
        if (mFloatWindow.isShowing()) {
            return;
        }
        // Without permission nothing is shown and nothing is requested; prompting the user is left
        // to checkOverlayPermission.
        if(isObtainOverlayPermission(activity)){
            ImageView floatView = new ImageView(activity);
            floatView.setBackgroundResource(R.drawable.wirelesscontrol_floatwindow_selector);
            // Places the button at 70% of the screen height and at the full screen width. For
            // example, on a 1080x2340 screen that is x=1080, y=1638.
            int yPos = (int) (ScreenUtil.getScreenHeight(activity) * 0.7);
            int xPos = ScreenUtil.getScreenWidth(activity);
            mFloatWindow.show(activity, floatView, xPos, yPos);
            // The click starts WirelessControlActivity with FLAG_ACTIVITY_NEW_TASK. That activity
            // is on the deny list, so the button is dismissed the next time showFloatWindow runs
            // for it.
            mFloatWindow.setFloatViewClickListener(v -> {
                Intent intent = new Intent(activity, WirelessControlActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            });
        }

    }

    public void dismissFlatWindow() {
        mFloatWindow.dismiss();
    }

    public void checkOverlayPermission(Activity activity) {
        if (!isObtainOverlayPermission(activity)) {
            gotoGetOverlayPermission(activity);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Activity activity) {

    }

    @Override
    public void onActivityDestroyed(@Nullable Activity activity) {

    }

    @Override
    public void onEnterForeground(@NotNull Activity activity) {
        showFloatWindow(activity);
    }

    @Override
    public void onEnterBackground() {
        dismissFlatWindow();
    }

    public void gotoGetOverlayPermission(Activity activity) {
        // Opens the system overlay-permission page for this package. The result returns to the
        // calling activity's onActivityResult with PERMISSION_CODE as the request code.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, PERMISSION_CODE);
    }

    public boolean isObtainOverlayPermission(Activity activity) {
        // Before API 23 the overlay permission is granted at install time, so the method reports
        // true without any runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0以上的sdk，没有overlay权限
            if (!Settings.canDrawOverlays(activity)) {
                return false;
            } else {
                //已经有权限了
                return true;
            }

        }
        return true;
    }
}
