/*
 * Lazily creates one Volley RequestQueue and hands the same instance to every caller.
 */
package com.melvano.matki;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue: started once, on the application context, and shared by
 * every screen, so its dispatcher threads are not started again for each request.
 */
public final class AppRequestQueue {

    private static RequestQueue queue;

    public static synchronized RequestQueue get(Context context) {
        // Because the method is synchronized, two threads calling get at once still create only
        // one queue.
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
