// Stand-in for the part of Android that runs the services an app starts: Robolectric only records
// each startService. Each started service is created (or the instance the app has bound, through
// ShadowBoundServices) and handed its start command, as Android does; one that stops itself
// (waited for up to 20 s each) is then destroyed.
package phone;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

import static org.robolectric.Shadows.shadowOf;

public final class StartedServices {

    private StartedServices() {
    }

    public static void run(Application app) throws Exception {
        Intent intent;
        int startId = 0;
        ShadowBoundServices phone = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // one with no component asks for another app's service (the store's billing): none here
            if (intent.getComponent() == null) {
                continue;
            }
            ServiceController<? extends Service> service = phone.service(intent).startCommand(0, ++startId);
            long end = System.currentTimeMillis() + 20000;
            while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            if (shadowOf(service.get()).isStoppedBySelf()) {
                phone.destroy(intent.getComponent());
            }
        }
    }
}
