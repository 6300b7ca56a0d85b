/*
 * Checks how the app is wired. The application object is MainApplication and the launcher activity
 * is MainActivity. Launching it logs the SelreTra component and exposes all four native modules
 * under their JavaScript names. The manifest declares C2D_MESSAGE as a signature permission of the
 * app's own package, which the app also requests.
 */
package net.rensatix.selretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherActivityStartsTheReactHostWithEveryModule() throws Exception {
        // Robolectric builds the application class that the manifest names, so this checks the
        // manifest as well as the class.
        assertTrue(app instanceof MainApplication);
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());

        // Robolectric clears ShadowLog between tests, so the first ReactNativeJS line read below
        // comes from this launch.
        ReactContext react = IndexJs.launch();

        assertEquals("Running application \"SelreTra\"", ShadowLog.getLogsForTag("ReactNativeJS").get(0).msg);
        // Two names differ from their class names (RSCWifiConnectionHandler, RSCWifiMgr);
        // JavaScript finds modules by these strings, so renaming one breaks its callers.
        assertEquals(Arrays.asList("RNTCPClient", "RSCUtilities", "RSCWifiConnectionHandler", "RSCWifiMgr"), Arrays.asList(
                react.getNativeModule(RNTCPClient.class).getName(),
                react.getNativeModule(RSCUtilities.class).getName(),
                react.getNativeModule(RSCWiFiConnectionHandler.class).getName(),
                react.getNativeModule(RSCWiFiManager.class).getName()));
    }

    @Test
    public void c2dMessageIsTheAppsOwnSignaturePermission() throws Exception {
        // Manifest here resolves to the app's own generated class in this package, not
        // android.Manifest, because the app declares C2D_MESSAGE itself.
        PermissionInfo permission = app.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);

        assertEquals(app.getPackageName(), permission.packageName);
        // With signature protection, the permission is granted only to apps signed with the same
        // key.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, permission.getProtection());
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.C2D_MESSAGE));
    }
}
