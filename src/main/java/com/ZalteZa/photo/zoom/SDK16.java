/*
 * Runs a Runnable on a view's next animation frame through API 16.
 */
package com.ZalteZa.photo.zoom;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

   public static void postOnAnimation(View view, Runnable r) {
       view.postOnAnimation(r);
   }

}
