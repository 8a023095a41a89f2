// Stand-in for MarshmallowPermissionHelper's fragment base (permission.auron.com.marshmallowpermissionhelper),
// which no registry serves. Its only subclass, QRCodeFragment, calls none of its members.
package permission.auron.com.marshmallowpermissionhelper;

import android.support.v4.app.Fragment;

public class FragmentManagePermission extends Fragment {
}
