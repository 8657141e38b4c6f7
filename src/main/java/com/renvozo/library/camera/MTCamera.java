package com.renvozo.library.camera;

import android.content.Context;
import android.content.Intent;

/**
 * The camera. Only SecurityProgram is here so far: the camera area fills in the rest.
 */
public abstract class MTCamera {

    /**
     * A security app installed on the device that can block the camera.
     */
    public static class SecurityProgram {
        private final String name;
        private final String packageName;

        public SecurityProgram(String name, String packageName) {
            this.name = name;
            this.packageName = packageName;
        }

        public String getName() {
            return name;
        }

        /**
         * Opens the app, so the user can allow the camera there; does nothing when it is gone.
         */
        public void launch(Context context) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }
}
