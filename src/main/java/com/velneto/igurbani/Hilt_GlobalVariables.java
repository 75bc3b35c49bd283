package com.velneto.igurbani;

import android.app.Application;

/**
 * The base class that GlobalVariables extends. Hilt's annotation processor would generate it;
 * no processor runs in this build, and the checked-in Dagger output (DaggerAppComponent) is the
 * program's injection. GlobalVariables has no injected fields, so the base only has to be the
 * Application.
 */
public abstract class Hilt_GlobalVariables extends Application {
}
