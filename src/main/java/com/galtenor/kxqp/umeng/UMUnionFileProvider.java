/*
 * Hosts a file provider whose real work is done by an instance of a class loaded by name from the
 * context's class loader. onCreate builds that delegate and runs its onCreate by reflection. Each
 * data method then forwards its arguments with exact parameter types, and returns null or 0 while
 * no delegate exists. openFile can create the delegate late and then replay attachInfo using the
 * provider info kept in a static field.
 */
package com.galtenor.kxqp.umeng;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.galtenor.kxqp.avds.SkyReflectionUtil;

import java.io.FileNotFoundException;

/**
 * Forwards every provider call by reflection to the Umeng union file provider
 * loaded from the context's class loader.
 */
public class UMUnionFileProvider extends FileProvider {
    private static final String TAG = "UMUnionFileProvider";
    /**
     * Reflectively built instance of the class named by CLASS_NAME; it stays null until creation
     * succeeds, and every forwarding method checks it before calling through.
     */
    private Object mDelegate;
    /**
     * Fully qualified name that is looked up in the context's class loader both to create the
     * delegate and to resolve each forwarded method.
     */
    private static final String CLASS_NAME = "com.umeng.union.component.UMUnionFileProvider";
    /**
     * Static, so all instances of this class share it, and it holds the info from whichever
     * instance ran attachInfo last; openFile reads it to replay attachInfo.
     */
    private static ProviderInfo mInfo;

    public UMUnionFileProvider() {
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate: ");
        return init();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "query: ");
        if (mDelegate != null) {
            // The Class array picks the target overload, so it must match the delegate's parameter
            // list exactly; the result is cast straight to the declared return type.
            return (Cursor) SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mDelegate, getContext().getClassLoader(), "query",
                    new Class[]{Uri.class, String[].class, String.class, String[].class, String.class}, uri, projection, selection, selectionArgs, sortOrder);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        Log.d(TAG, "getType: ");
        if (mDelegate != null) {
            return (String) SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mDelegate, getContext().getClassLoader(), "getType",
                    new Class[]{Uri.class}, uri);
        }
        return null;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        Log.d(TAG, "attachInfo: ");
        super.attachInfo(context, info);
        // Stored only after super.attachInfo returns, so the static copy is not updated if the
        // base class rejects the info.
        mInfo = info;
        if (info != null) {
            if (info.exported) {
                Log.e(TAG, "Provider must not be exported");
            }
            if (!info.grantUriPermissions) {
                Log.e(TAG, "Provider must grant uri permissions");
            }
        }
        // On the normal path the platform calls attachInfo before onCreate, so mDelegate is still null
        // here and this forward only runs from the late-creation path in openFile.
        if (mDelegate != null) {
            SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mDelegate, getContext().getClassLoader(), "attachInfo",
                    new Class[]{Context.class, ProviderInfo.class}, context, info);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(TAG, "insert: ");
        if (mDelegate != null) {
            return (Uri) SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mDelegate, getContext().getClassLoader(), "insert",
                    new Class[]{Uri.class, ContentValues.class}, uri, values);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete: ");
        if (mDelegate != null) {
            Object result = SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mDelegate, getContext().getClassLoader(), "delete",
                    new Class[]{Uri.class, String.class, String[].class}, uri, selection, selectionArgs);
            // A null reflective result is reported as zero affected rows; any other value is
            // unboxed as an Integer.
            return result != null ? (int) result : 0;
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(TAG, "update: ");
        if (mDelegate != null) {
            Object result = SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mDelegate, getContext().getClassLoader(), "update",
                    new Class[]{Uri.class, ContentValues.class, String.class, String[].class}, uri, values, selection, selectionArgs);
            // Same null-to-zero rule as delete, so the caller always gets a row count even when
            // the delegate returns nothing.
            return result != null ? (int) result : 0;
        }
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Log.d(TAG, "openFile: " + getProviderInfo());
        // Late creation of the delegate if it was not available in onCreate
        if (mDelegate == null) {
            createDelegate();
            if (mDelegate != null) {
                // Replays attachInfo with the saved static info; because mDelegate is now set,
                // that call also passes the context and info on to the new delegate.
                attachInfo(getContext(), getProviderInfo());
            }
        }
        if (mDelegate != null) {
            return (ParcelFileDescriptor) SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mDelegate, getContext().getClassLoader(), "openFile",
                    new Class[]{Uri.class, String.class}, uri, mode);
        }
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (mDelegate != null) {
            return (Bundle) SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mDelegate, getContext().getClassLoader(), "call",
                    new Class[]{String.class, String.class, Bundle.class}, method, arg, extras);
        }
        // With no delegate, the inherited implementation answers instead.
        return super.call(method, arg, extras);
    }

    public static ProviderInfo getProviderInfo() {
        Log.d(TAG, "getProviderInfo: ");
        return mInfo;
    }

    private boolean init() {
        Log.d(TAG, "init: ");
        // A missing class loader skips delegate creation but still returns true, so the platform
        // treats the provider as started while the forwarding methods return their null or zero
        // defaults.
        if (getContext().getClassLoader() == null) {
            Log.d(TAG, "init: classloader is null " + getContext().getClassLoader());
            return true;
        }
        return invokeOnCreate();
    }

    private boolean invokeOnCreate() {
        try {
            createDelegate();
            if (mDelegate != null) {
                Object result = SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mDelegate, getContext().getClassLoader(), "onCreate", new Class[]{});
                // A null result counts as failure; a non-Boolean result throws ClassCastException,
                // which the catch below logs.
                boolean created = result != null ? (boolean) result : false;
                Log.d(TAG, "invokeOnCreate: onCreate=" + created);
                return created;
            }
        } catch (Exception e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
        // Reached when the delegate could not be created or a step threw; the provider still
        // reports success, and openFile can try creation again later.
        return true;
    }

    private void createDelegate() {
        // Creates the delegate at most once per provider instance; a failed attempt leaves mDelegate
        // null so a later call can retry.
        if (mDelegate == null) {
            mDelegate = SkyReflectionUtil.getNewInstance(CLASS_NAME, getContext().getClassLoader(), new Class[]{});
        }
        Log.d(TAG, "createDelegate: " + mDelegate);
    }

}
