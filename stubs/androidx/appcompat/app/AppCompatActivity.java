// Stand-in for AndroidX AppCompat's activity (AndroidX is not served by the reachable registries):
// a plain platform Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
