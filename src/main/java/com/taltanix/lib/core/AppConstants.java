/*
 * Keeps the SDK's shared settings: a base address for server calls, static Core fields that
 * RequestHelper reads each time it builds request headers, a lazily created Core singleton that
 * holds the Application given to init, and integer codes for activity lifecycle events.
 */
package com.taltanix.lib.core;

import android.app.Application;

public interface AppConstants {
    String BASE_URL = "https://sdk-api.gamesdk.example";

    /**
     * Its static fields are public and not final, so setup code can overwrite them at runtime;
     * later requests pick up the new values.
     */
    class Core {

        public static String APP_VERSION = "1.0.0";

        public static String APP_CHANNEL = "100000";

        public static String APP_CHANNEL_NAME = "baidu";

        public static String APP_ID = "80000";

        /**
         * While empty, RequestHelper sends APP_VERSION as the client version header; any other
         * value is sent there instead.
         */
        public static String GAME_VERSION = "";

        public static String APP_BP_NAME = "wf_gg";

        public static String DEVICE_TYPE = "2";

        public static boolean isAppFirstLaunch = true;

        private Application application;

        /**
         * The JVM builds instance only when getInstance first touches CoreHolder, and class
         * initialization runs that once even across threads.
         */
        private static final class CoreHolder {
            private static final Core instance = new Core();
        }

        public static Core getInstance() {
            return CoreHolder.instance;
        }

        public void init(Application application) {
            this.application = application;
        }

        /**
         * Returns null until init has been called.
         */
        public Application getApplication() {
            return application;
        }
    }

    /**
     * activity life cycle
     */
    interface ActivityLife {
        int ON_CREATE = 1;
        int ON_START = 2;
        int ON_RESUME = 3;
        int ON_PAUSE = 4;
        int ON_STOP = 5;
        int ON_DESTROY = 6;
        int ON_RESTART = 7;
    }
}
