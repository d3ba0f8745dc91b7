/*
 * Static helpers shared across the code: the app label, recursive delete, file checks, preferences
 * read and written per file name, asset copying and lookup, escaping for _Run literals, saving
 * streams and loading images. Assets are named either relative to the AssetManager root or with a
 * /android_asset/ prefix, which the asset helpers strip. Nothing keeps state between calls.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.lanrino.ioioscript.IOIOScript;

public class Utils {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    //Deletes the folder path+subPath and all in it.
    public static void deleteFolder(String path, String subPath) {
        // The two parts are joined as given; recursive calls pass the full path with an empty
        // subPath.
        File folder = new File(path + subPath);
        File[] files = folder.listFiles();
        // listFiles gives null for a plain file or an unreadable folder, so such a path is just
        // deleted.
        if(files != null) {
            for(File f : files) {
                deleteFolder(f.getPath(), "");
            }
        }
        // Children are deleted first, because File.delete fails on a folder that is not empty.
        folder.delete();
    }

    public static boolean fileExists(String path, String dir) {
        // A relative name is placed under dir, so a.txt with /x/y gives /x/y/a.txt. An absolute
        // path, or an empty or null dir, is used as it is.
        if(dir != null && dir.length() > 0 && !path.startsWith("/")) {
            path = dir + "/" + path;
        }
        return new File(path).exists();
    }

    public static float getPrefFloat(Context context, String key, float def, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getFloat(key, def);
    }

    public static void setPrefFloat(Context context, String key, float value, String file) {
        // commit writes synchronously; its success flag is ignored.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
    }

    public static String getPrefString(Context context, String key, String def, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void setPrefString(Context context, String key, String value, String file) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit(); //A null value removes the key
    }

    //Copies the asset folder src into dest; with recurse its sub folders too, and only names that start with prefix.
    public static void copyAssets(AssetManager assets, String src, String dest, boolean overwrite, boolean recurse, String prefix) {
        try {
            for(String name : assets.list(src)) {
                // prefix is applied to names at every level, since it is passed down on recursion.
                if(!name.startsWith(prefix)) {
                    continue;
                }
                String path = src + "/" + name;
                File file = new File(dest, name);
                // An entry that lists children counts as a folder. Without recurse, folders are
                // skipped entirely.
                if(assets.list(path).length > 0) {
                    if(recurse) {
                        file.mkdirs();
                        copyAssets(assets, path, file.getPath(), overwrite, recurse, prefix);
                    }
                } else if(overwrite || !file.exists()) {
                    Log.d(IOIOScript.logTag, "Copying asset " + path);
                    try(InputStream in = assets.open(path)) {
                        saveStream(in, file.getPath());
                    }
                }
            }
        } catch (IOException ex) {
            // The catch is outside the loop, so one failure stops this folder's remaining names. A
            // failing subfolder is caught in its own recursive call, so its parent carries on.
            Log.e(IOIOScript.logTag, "Failed to copy assets " + src, ex);
        }
    }

    //dir is a /android_asset/... folder.
    public static boolean assetExists(AssetManager assets, String name, String dir) {
        try {
            // The /android_asset/ prefix is removed from dir to get the AssetManager path, so dir
            // /android_asset/img/ with name a.png opens img/a.png. Any IOException means the asset
            // is absent.
            assets.open(dir.replace("/android_asset/", "") + name).close();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    //Escapes text for the string literal of _Run("...") and _SafeRun("...").
    public static String escapeForRun(String text) {
        // Backslashes are doubled first so the ones added before quotes are not doubled again. For
        // example, a"b\c becomes a\"b\\c.
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void saveStream(InputStream in, String file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8192-byte chunks until read reports no more bytes. The input stream is
            // left open for the caller to close.
            while((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            // The output is closed even when a read or write throws.
            out.close();
        }
    }

    //Loads an image from an asset under /android_asset/ or from a file; a relative name is taken under dir.
    public static BitmapDrawable loadDrawable(Context context, String name, String dir) throws IOException {
        if(!name.startsWith("/")) {
            // dir is joined without a separator, so it has to end with a slash.
            name = dir + name;
        }
        if(name.startsWith("/android_asset/")) {
            // substring(15) removes the 15-character /android_asset/ prefix to give the
            // AssetManager path.
            InputStream in = context.getAssets().open(name.substring(15));
            try {
                return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
            } finally {
                in.close();
            }
        }
        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(name));
    }
}
