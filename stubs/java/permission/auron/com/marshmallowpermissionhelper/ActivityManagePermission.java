// Stand-in for MarshmallowPermissionHelper's activity base (permission.auron.com.marshmallowpermissionhelper),
// which no registry serves: asks for the permissions not yet granted through
// ActivityCompat.requestPermissions and reports the outcome from onRequestPermissionsResult: granted
// when all are, forever denied when the system will not ask again for a denied one, else denied.
package permission.auron.com.marshmallowpermissionhelper;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManagePermission extends AppCompatActivity {

    private static final int KEY_PERMISSION = 200;

    private PermissionResult mPermissionResult;

    public void askCompactPermissions(String[] permissions, PermissionResult permissionResult) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionResult.permissionGranted();
            return;
        }
        mPermissionResult = permissionResult;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), KEY_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != KEY_PERMISSION || mPermissionResult == null) {
            return;
        }
        // Cleared first: the callback may ask for further permissions.
        PermissionResult result = mPermissionResult;
        mPermissionResult = null;

        // An empty result means the request was interrupted, which counts as denied.
        boolean granted = grantResults.length > 0;
        boolean foreverDenied = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    foreverDenied = true;
                }
            }
        }
        if (granted) {
            result.permissionGranted();
        } else if (foreverDenied) {
            result.permissionForeverDenied();
        } else {
            result.permissionDenied();
        }
    }
}
