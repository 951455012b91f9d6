// Stand-in for the phone's GPU report (a Robolectric shadow of ActivityManager, set in
// robolectric.properties): Robolectric reports OpenGL ES version 0, a phone the version its GPU
// runs. This host reports OpenGL ES 2.0, the version the filters need.
package phone;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowOpenGlEs extends ShadowActivityManager {

    public ShadowOpenGlEs() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        setDeviceConfigurationInfo(info);
    }
}
