// Stand-in for the part of Android that binds an app's own services (a Robolectric shadow of
// Instrumentation, set in robolectric.properties): Robolectric hands a ServiceConnection no binder
// unless a test names one. Here a bind to one of the app's services with no binder named creates
// that service once (onCreate), asks it for its binder (onBind, once per service) and connects the
// caller to it; a connection bound again before it is unbound is connected only once, and the
// page's unbind doesn't call onServiceDisconnected, as on a phone. The services
// the app starts (StartedServices) are the same instances. A binder a test names still wins.
package phone;

import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Implements(Instrumentation.class)
public class ShadowBoundServices extends ShadowInstrumentation {
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<ComponentName, IBinder> binders = new HashMap<>();
    private final Set<ServiceConnection> connections = new HashSet<>();

    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        return !connections.add(connection) || super.bindService(intent, connection, flags);
    }

    @Override
    protected void unbindService(ServiceConnection connection) {
        connections.remove(connection);
        super.unbindService(connection);
    }

    @Override
    protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
        ServiceConnectionDataWrapper named = super.getServiceConnectionDataWrapper(intent);
        ComponentName component = intent.getComponent();
        if (named.binderForBindService != null || component == null
                || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return named;
        }
        if (!binders.containsKey(component)) {
            binders.put(component, service(intent).get().onBind(intent));
        }
        setUnbindServiceCallsOnServiceDisconnected(false);
        return new ServiceConnectionDataWrapper(component, binders.get(component));
    }

    /** The running instance of the intent's service, created on first use. */
    ServiceController<? extends Service> service(Intent intent) {
        ServiceController<? extends Service> service = services.get(intent.getComponent());
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            services.put(intent.getComponent(), service);
        }
        return service;
    }

    /** The service stopped itself and is destroyed. */
    void destroy(ComponentName component) {
        services.remove(component).destroy();
        binders.remove(component);
    }
}
