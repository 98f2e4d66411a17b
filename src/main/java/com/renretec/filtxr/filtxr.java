/*
 * Application subclass holding a static counter and a raw HashMap cache.
 */
package com.renretec.filtxr;

import android.app.Application;

import java.util.HashMap;

public class filtxr extends Application {
    public static int counter = 0;

    HashMap cache = new HashMap<>();
}
