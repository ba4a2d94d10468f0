/*
 * Shared helpers for screens: a connectivity check, a plain message dialog, storage permission
 * checks, media scanning of saved files and FileProvider URIs for sharing. A subclass calls
 * writePermission before file work; when that call has to make a request, the result arrives later
 * in onRequestPermissionsResult.
 */
package com.gardarex.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

public class BaseActivity extends Activity {

    public boolean getCurrentNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network the result is null, which counts as offline.
        return info != null && info.isConnected();
    }

    public void showInternetDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * True when storage can be read and written; else asks for both with requestCode, and the
     * answer arrives in onRequestPermissionsResult.
     */
    public boolean writePermission(int requestCode) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            // Stops at the first missing permission and asks for both again, so a single request
            // covers either one being absent.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    public void refreshGallery(File file) {
        // Makes a saved file visible to gallery apps; the null mime types and callback let the
        // scanner infer the type and report nothing back.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
    }

    /** A content URI for file, which the app that receives intent may read. */
    public static Uri fromFile(Context context, File file, Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the package name plus .provider, so it must match the provider declared
        // for the app, and file must lie under a path that provider exposes, otherwise
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
