package com.obmenia.ligier;

import android.app.Activity;

/**
 * Base of the app's plain screens.
 */
public class ObmeniaActivity extends Activity {
}
