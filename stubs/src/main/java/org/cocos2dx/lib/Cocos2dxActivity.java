/*
 * Stand-in for the cocos2d-x engine's Android activity. The engine (its GL view, renderer and
 * C++ game loop) is not rebuilt here: this is a plain Activity that the project's activity
 * extends.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
