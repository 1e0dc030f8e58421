/*
 * Saves and loads Java-serialized objects as files named by the key in the app's private files
 * directory; every error is printed and swallowed.
 */
package com.bradavan.lamp.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Serializable objects in the app's files, one file a key.
 */
public class ObjectSaveUtils {

    public static void saveObject(Context context, String key, Object object) {
        // Replaces any earlier file for the key; the object and everything it holds must be
        // Serializable, or the write fails and is only printed.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object getObject(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        // A missing file and a failed read both return null.
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
