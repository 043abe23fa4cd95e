// Stand-in for the cocos2d-x engine's JS bridge: there is no JS engine here, so each script the
// game would run is logged under the tag JsBridge, and a run shows what the game receives.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String script) {
        Log.i("JsBridge", script);
    }
}
