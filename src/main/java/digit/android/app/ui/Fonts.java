/*
 * Loads Calibre typefaces from the app's assets under font/. Each asset path is built once, and a
 * new Typeface is created on every call.
 */
package digit.android.app.ui;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class Fonts {

    /**
     * Must stay above the path fields: static fields initialise in textual order, so if it moved
     * below them getFontPath would prefix null and give nullCalibre-Light.ttf.
     */
    static String fontFolderPath = "font/";

    static String calibreLightPath = getFontPath("Calibre-Light.ttf");
    static String calibreMediumPath = getFontPath("Calibre-Medium.ttf");
    static String calibreRegularPath = getFontPath("Calibre-Regular.ttf");
    static String calibreSemiboldPath = getFontPath("Calibre-Semibold.ttf");

    /**
     * Nothing is cached, so each call reads the font asset again.
     */
    static Typeface calibreLight(AssetManager assetManager){
        return Typeface.createFromAsset(assetManager,calibreLightPath);
    }

    static Typeface calibreMedium(AssetManager assetManager){
        return Typeface.createFromAsset(assetManager, calibreMediumPath);
    }

    static Typeface calibreRegular(AssetManager assetManager){
        return Typeface.createFromAsset(assetManager, calibreRegularPath);
    }

    static Typeface calibreSemibold(AssetManager assetManager){
        return Typeface.createFromAsset(assetManager, calibreSemiboldPath);
    }

    private static String getFontPath(String font) {
        return fontFolderPath + font;
    }
}
