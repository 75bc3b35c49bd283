package com.velneto.igurbani;

import android.content.Context;
import android.os.Environment;

import com.velneto.igurbani.dagger.AppComponent;
import com.velneto.igurbani.dagger.DaggerAppComponent;
import com.velneto.igurbani.models.Favorites;
import com.velneto.igurbani.models.History;

import dagger.hilt.android.HiltAndroidApp;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Hilt needs the application class to extend Hilt_GlobalVariables, the base that sets up the
 * singleton component for this app.
 */
@HiltAndroidApp
public class GlobalVariables extends Hilt_GlobalVariables {

    /**
     * Built when the object is constructed, before onCreate, and apart from the Hilt component
     * tree, so nothing Hilt injects comes from this graph.
     */
    public AppComponent appComponent = DaggerAppComponent.create();
    public FlutterEngine flutterEngine;
    private static Context context;

    //Name of the shared preferences file.
    public final String PREFS_FILE = "iGurbaniPreferences";

    @Override
    public void onCreate() {
        // Call first so the Hilt base class can do its setup before the rest of startup.
        super.onCreate();
        // Context of the app that can be accessed by any class.
        GlobalVariables.context = getApplicationContext();

        // Instantiate a FlutterEngine.
        flutterEngine = new FlutterEngine(getApplicationContext());

        // Start executing Dart code to pre-warm the FlutterEngine.
        flutterEngine.getDartExecutor().executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault()
        );

        // Cache the FlutterEngine.
        FlutterEngineCache
                .getInstance()
                .put("igurbani-flutter-engine", flutterEngine);

        // Any lookup in FlutterEngineCache must use the same key string that was put above.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

    //This is for when a class needs the Application context
    public static Context getAppContext() {
        // Null until onCreate has run.
        return GlobalVariables.context;
    }

    //This is for the Favorites items list
    private List<Favorites> favoritesItems;

    public List<Favorites> getFavoritesItems(){
        // The empty list is immutable, so callers must use setFavoritesItems rather than add to
        // it.
        return favoritesItems == null ? Collections.<Favorites>emptyList() : favoritesItems;//This will return a list: either a full favoritesItems list or an empty list if one doesn't exist
    }

    public void setFavoritesItems(List<Favorites> items){
        // Keeps the caller's list itself, so later changes to that list show here.
        this.favoritesItems = items;
    }

    //This is for the favorites file
    private File iGFavoritesFile;
    private File iGFavoritesFilePath;
    private String iGFavoritesFileWithPath;

    /**
     * The three favorites fields stay null until this runs. For example, fileName "fav.json" gives
     * "<Documents dir>/fav.json" in iGFavoritesFileWithPath.
     */
    public void setiGFavoritesFile(String fileName){
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

        this.iGFavoritesFile = new File(path, fileName);
        this.iGFavoritesFilePath = path;
        this.iGFavoritesFileWithPath = path.toString()+"/"+fileName;
    }

    public File getiGFavoritesFile(){
        return this.iGFavoritesFile;
    }
    public File getiGFavoritesFilePath(){
        return this.iGFavoritesFilePath;
    }
    public String getiGFavoritesFileWithPath(){
        return this.iGFavoritesFileWithPath;
    }

    //This is for the History items list
    private List<History> historyItems;

    public List<History> getHistoryItems(){
        // Same rule as getFavoritesItems: the empty list cannot be added to.
        return historyItems == null ? Collections.<History>emptyList() : historyItems;//This will return a list: either a full historyItems list or an empty list if one doesn't exist
    }

    public void setHistoryItems(List<History> items){
        this.historyItems = items;
    }

    //This is for the history file
    private File iGHistoryFile;
    private File iGHistoryFilePath;
    private String iGHistoryFileWithPath;

    /**
     * Same layout as setiGFavoritesFile, under the same public Documents directory.
     */
    public void setiGHistoryFile(String fileName){
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

        this.iGHistoryFile = new File(path, fileName);
        this.iGHistoryFilePath = path;
        this.iGHistoryFileWithPath = path.toString()+"/"+fileName;
    }

    public File getiGHistoryFile(){
        return this.iGHistoryFile;
    }
    public File getiGHistoryFilePath(){
        return this.iGHistoryFilePath;
    }
    public String getiGHistoryFileWithPath(){
        return this.iGHistoryFileWithPath;
    }
}
