/*
 * Application subclass whose startup only runs the default framework initialization.
 */
package by.alrarix.application;

import android.app.Application;

public class EuroApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
