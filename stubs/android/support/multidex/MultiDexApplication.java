// Stand-in for android.support.multidex.MultiDexApplication: on the JVM every class is on one class path.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
