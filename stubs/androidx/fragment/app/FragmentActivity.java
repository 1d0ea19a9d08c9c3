// Stand-in for AndroidX Fragment's androidx.fragment.app.FragmentActivity: the platform Activity
// (the code uses only the Activity API through it).
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
