// Stand-in for the Facebook SDK's com.facebook.CallbackManager. The stand-in's login and dialogs
// start no Facebook activity (the user of this device is already signed in), so no activity
// result ever belongs to them: their callbacks are answered directly.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
