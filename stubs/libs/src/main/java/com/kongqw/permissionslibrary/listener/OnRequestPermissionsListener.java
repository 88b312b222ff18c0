// Stand-in for kongqw permissionslibrary (older release): the answer to one permission request.
package com.kongqw.permissionslibrary.listener;

import java.io.Serializable;
import java.util.ArrayList;

public interface OnRequestPermissionsListener extends Serializable {

    void onPermissionsAuthorized(int requestCode, ArrayList<String> permissions);

    void onPermissionsNoAuthorization(int requestCode, ArrayList<String> lacksPermissions);
}
