/*
 * Requests Android runtime permissions for a FragmentActivity and makes sure the activity's
 * onRequestPermissionsResult runs in every case. On API 23 and later, permissions not yet granted
 * are gathered and passed to ActivityCompat.requestPermissions, and the system later calls the
 * activity back with that subset only. When every permission is already granted, or on older
 * versions where grants come at install, the callback is invoked at once, inside the same call,
 * with the full list and all-granted results.
 */
package cws.infotech.parkingkro.Utils;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AndroidMPermissionManager {
    String TAG = AndroidMPermissionManager.class.getSimpleName();
    private FragmentActivity context;
    public AndroidMPermissionManager(FragmentActivity context)
    {
        this.context = context;
    }

    public void  requestPermissions(String[] permissions  ,  int requestCode) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> mPermissionList = new ArrayList<>();
            // Only slots for granted permissions are filled; the array is used only when the list
            // below ends up empty, and by then every slot holds PERMISSION_GRANTED.
            int[] mint_result = new int[permissions.length];
            for (int i = 0; i<permissions.length ; i ++)
            {
                String permission = permissions[i];
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permission);
                }else
                {
                    mint_result[i]= PackageManager.PERMISSION_GRANTED;
                }
            }


            if (mPermissionList.size() > 0)
            {  String[] permissions_array = new String[mPermissionList.size()];
                mPermissionList.toArray(permissions_array);
                ActivityCompat.requestPermissions(context, permissions_array ,
                       requestCode);
            }else
            {
               this.onRequestPermissionsResult(context,requestCode,permissions, mint_result);
            }
        } else {
         // one result per permission; a new array holds 0, which is PERMISSION_GRANTED
         this.onRequestPermissionsResult(context,requestCode,permissions, new int[permissions.length]);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void onRequestPermissionsResult(FragmentActivity context,
                                           int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        Log.e(TAG,"onRequestPermissionsResult "+requestCode);
        context.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
