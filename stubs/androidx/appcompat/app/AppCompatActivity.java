// Stand-in for AndroidX AppCompat's androidx.appcompat.app.AppCompatActivity: the support action
// bar is the platform action bar, set from a platform Toolbar (the theme has no window action bar).
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** Null when the activity has no action bar. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    /** The Up button: the platform's parent-activity navigation, false when there is none. */
    public boolean onSupportNavigateUp() {
        return super.onNavigateUp();
    }

    /** The platform calls this for the Up arrow (android.R.id.home with home-as-up). */
    @Override
    public boolean onNavigateUp() {
        return onSupportNavigateUp();
    }
}
