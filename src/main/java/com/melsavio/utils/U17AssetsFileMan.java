package com.melsavio.utils;

import android.content.Context;
import android.content.res.AssetManager;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Asset helpers; failures are printed or reported through return values, never thrown.
 */
public class U17AssetsFileMan {
    private static final String LOG_TAG = "afm";
    private static final boolean DEBUG = false;

    /**
     * Reads in the given asset text file and returns its contents as a string.
     * Line breaks are removed.
     *
     * @param context a Context object to open the asset.
     * @param assetPath the path to the asset.
     * @return The whole content of the asset for the specified path,
     *         or an empty string if anything went wrong.
     */
    public static String readAssetAsString(Context context, String assetPath) {
        String assetString = "";
        InputStreamReader isReader = null;
        BufferedReader reader = null;
        try {
            // Decodes as UTF-8 explicitly instead of the platform default charset.
            isReader = new InputStreamReader(context.getAssets().open(assetPath), Charset.forName("UTF-8"));
            reader = new BufferedReader(isReader);
            StringBuilder sb = new StringBuilder();
            String line = reader.readLine();
            // readLine drops line terminators, so lines are joined with nothing between them:
            // "a\nb" reads as "ab".
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }
            assetString = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (isReader != null) {
                    isReader.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return assetString;
    }

    /**
     * Copy the files of the asset directory at the specified path into the
     * given directory.
     *
     * @param assetPath The path to the asset.
     * @param srcFileDir The path of the files directory.
     * @return always true.
     */
    public static boolean copyAssetDir(Context context, String assetPath, File srcFileDir) {
        // Only one level is copied: each listed name is passed to copyAssetFile as a file, and its
        // result is ignored, so this reports true even when copies fail.
        AssetManager assets = context.getAssets();

        String[] thisAssetFiles;
        String thisAssetPath = assetPath;
        try {

            thisAssetFiles = assets.list(thisAssetPath);
            // A null listing or a listing error is also reported as true.
            if (thisAssetFiles == null) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }

        for (String thisAssetFile: thisAssetFiles) {
            copyAssetFile(assets, thisAssetPath + "/" + thisAssetFile, new File(srcFileDir, thisAssetFile));
        }
        return true;
    }

    /**
     * Copy the given asset file to the location specified by filePath.
     * 
     * @param assetManager The asset objet to know about asset files.
     * @param assetPath The path to the asset.
     * @param destFile The specified location to copy the asset.
     * @return true if the asset was copied, else false.
     */
    @SuppressFBWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    public static boolean copyAssetFile(AssetManager assetManager, String assetPath, File destFile) {
        // create path first
        File baseDir = destFile.getParentFile();
        if (!baseDir.exists()) {
            // The mkdirs result is ignored, which is what the FindBugs suppression covers; a
            // failure surfaces when the output stream is opened.
            baseDir.mkdirs();
        }
        // create file
        if (!destFile.exists()) {
            try {
                if (!destFile.createNewFile()) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        // copy to dest
        InputStream asset = null;
        FileOutputStream output = null;
        try {
            asset = assetManager.open(assetPath);
            // FileOutputStream creates or truncates the destination.
            output = new FileOutputStream(destFile);

            byte[] temp = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = asset.read(temp)) > 0) {
                output.write(temp, 0, len);
            }

            output.flush();
        } catch (IOException e) {
            // A partly written destination file is left in place.
            return false;
        } finally {
            // Each close has its own try so a failing output close still lets the asset stream be
            // closed.
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
            }
            try {
                if (asset != null) {
                    asset.close();
                }
            } catch (IOException e) {
            }
        }
        return true;
    }
}
