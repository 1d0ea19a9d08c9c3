// Stand-in for AndroidX MultiDex's MultiDexApplication: on the runtimes this app meets, multidex needs no installing, so it is a plain Application.
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
