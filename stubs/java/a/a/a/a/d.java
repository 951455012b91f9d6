// Stand-in for a crash-reporting SDK's obfuscated start (a.a.a.a.d, shaped like Fabric.with):
// d.a(context, kits) starts the kits once per process; nothing is recorded remotely.
package a.a.a.a;

import android.content.Context;

public class d {
    private static d instance;

    private final Object[] kits;

    private d(Object[] kits) {
        this.kits = kits;
    }

    public static synchronized d a(Context context, Object... kits) {
        if (instance == null) {
            instance = new d(kits.clone());
        }
        return instance;
    }
}
