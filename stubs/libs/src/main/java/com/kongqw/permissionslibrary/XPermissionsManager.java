// Stand-in for kongqw permissionslibrary (older release): checks runtime permissions and asks the user for the
// missing ones in the activity on top, answering through the listener.
package com.kongqw.permissionslibrary;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.kongqw.permissionslibrary.listener.OnRequestPermissionsListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class XPermissionsManager {

    private static Application sApplication;
    private static WeakReference<Activity> sTopActivity = new WeakReference<>(null);

    private XPermissionsManager() {
    }

    /** Follows the activities of the application so that a request can be shown in the one on top. */
    public static void init(Application application) {
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (sTopActivity.get() == activity) {
                    sTopActivity.clear();
                }
            }
        });
    }

    /**
     * Calls onPermissionsAuthorized at once when every permission is held; otherwise asks the user
     * for the missing ones and reports the outcome when the answer comes back.
     */
    public static void checkPermissions(int requestCode, ArrayList<String> permissions, OnRequestPermissionsListener listener) {
        Activity activity = sTopActivity.get();
        ArrayList<String> lacks = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity != null ? activity : sApplication, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                lacks.add(permission);
            }
        }
        if (lacks.isEmpty()) {
            listener.onPermissionsAuthorized(requestCode, permissions);
            return;
        }
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            listener.onPermissionsNoAuthorization(requestCode, lacks);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mRequestCode = requestCode;
        fragment.mPermissions = permissions;
        fragment.mLacks = lacks;
        fragment.mListener = listener;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "XPermissionsManager:" + requestCode)
                .commitAllowingStateLoss();
    }

    /** A view-less fragment that asks for the permissions and receives the user's answer. */
    public static class RequestFragment extends Fragment {

        int mRequestCode;
        ArrayList<String> mPermissions;
        ArrayList<String> mLacks;
        OnRequestPermissionsListener mListener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mListener == null) {
                // Re-created by the system after the process died: nobody waits for the answer.
                requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(mLacks.toArray(new String[0]), mRequestCode & 0xffff);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ArrayList<String> denied = new ArrayList<>();
            for (String permission : mLacks) {
                int index = indexOf(permissions, permission);
                if (index < 0 || grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                mListener.onPermissionsAuthorized(mRequestCode, mPermissions);
            } else {
                mListener.onPermissionsNoAuthorization(mRequestCode, denied);
            }
        }

        private static int indexOf(String[] array, String value) {
            for (int i = 0; i < array.length; i++) {
                if (array[i].equals(value)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
