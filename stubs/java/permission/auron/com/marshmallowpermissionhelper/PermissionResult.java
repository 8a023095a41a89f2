// Stand-in for MarshmallowPermissionHelper's result callback
// (permission.auron.com.marshmallowpermissionhelper), which no registry serves.
package permission.auron.com.marshmallowpermissionhelper;

public interface PermissionResult {
    void permissionGranted();

    void permissionDenied();

    /** Denied with "don't ask again": the system will not ask the user any more. */
    void permissionForeverDenied();
}
