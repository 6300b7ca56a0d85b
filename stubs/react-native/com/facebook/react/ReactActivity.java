// Stand-in for React Native's ReactActivity (see README: stubs/): a plain Activity that starts the
// React host of its ReactApplication and, in place of rendering, logs the component that it runs.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public abstract class ReactActivity extends Activity {

    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager()
                .createReactContextInBackground();
        Log.i("ReactNativeJS", "Running application \"" + getMainComponentName() + "\"");
    }
}
