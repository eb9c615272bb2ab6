// Stand-in for the Adobe AIR runtime's launcher activity, <app package>.AppEntry, which the
// runtime provides in a packaged AIR app. It only gives the extensions a running activity.
package air.com.alretix.example;

import android.app.Activity;

public class AppEntry extends Activity {
}
