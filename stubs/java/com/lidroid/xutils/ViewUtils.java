// Stand-in for xUtils 2 (not served): view injection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

/**
 * The code marks no field or method with an injection annotation, so there is nothing to inject.
 */
public class ViewUtils {

    public static void inject(Activity activity) {
    }

    public static void inject(Object handler, View view) {
    }
}
