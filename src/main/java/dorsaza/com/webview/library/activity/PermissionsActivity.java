package dorsaza.com.webview.library.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dorsaza.com.webview.library.R;
import dorsaza.com.webview.library.pojo.WebViewConfig;
import dorsaza.com.webview.library.utils.BaseActivity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Gate screen that gets runtime permissions and then opens the activity named by the "webclass"
 * extra, passing on all incoming extras.
 */
public class PermissionsActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private static final int Permissions = 1;
    // 所需的全部权限
    private static String[] perms = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    //可选择的权限（用户可以忽略它）
    private static String[] optionPerms = new String[]{

    };

    private static final String SHARE_PERMISSION_NAME = "PERMISSIONS";

    private static final String SHARE_PERMISSION_LIST = "LIST";

    private static final String SHARE_PERMISSION_IGNORE = "IGNORE";

    private String permissionsDeniedInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] tempPerms = null;
        Serializable config = null;
        if (savedInstanceState == null) {
            tempPerms = getIntent().getStringArrayExtra("perms");
            config = getIntent().getSerializableExtra("config");
        } else {
            //如果被回收了。
            tempPerms = savedInstanceState.getStringArray("perms");
            config = savedInstanceState.getSerializable("config");
        }
        // A config replaces any list read above, then adds its optional permissions without
        // duplicates, e.g. perms [CAMERA] plus optionPerms [CAMERA, RECORD_AUDIO] gives [CAMERA,
        // RECORD_AUDIO].
        if (config != null) {
            WebViewConfig webViewConfig = (WebViewConfig) config;
            tempPerms = webViewConfig.perms;
            optionPerms = webViewConfig.optionPerms;
            permissionsDeniedInfo = webViewConfig.permissionsDeniedInfo;
            if (optionPerms != null && optionPerms.length > 0) {
                List<String> allPerms = new ArrayList<>(Arrays.asList(tempPerms));
                List<String> optionList = Arrays.asList(optionPerms);
                for (String opPerms : optionList) {
                    if (!allPerms.contains(opPerms)) {
                        allPerms.add(opPerms);
                    }
                }
                tempPerms = allPerms.toArray(new String[allPerms.size()]);
            }
        }
        // A null or empty result keeps the current list. Because perms is static, a list set here
        // is also what later instances start from.
        if (tempPerms != null && tempPerms.length > 0) {
            perms = tempPerms;
        }
        methodRequiresPermission();
    }

    /**
     * EasyPermissions calls this again once every permission under request code Permissions is
     * granted, so it runs both from onCreate and after a grant.
     */
    @AfterPermissionGranted(Permissions)
    private void methodRequiresPermission() {
        if (EasyPermissions.hasPermissions(this, perms)) {
            // 已经拥有全部所需权限。
            toWebView();
        } else {
            //如果忽略当前申请权限
            SharedPreferences share = getSharedPreferences(SHARE_PERMISSION_NAME, MODE_PRIVATE);
            // The ignore flag is only set by the ignore button in onPermissionsDenied.
            if (share.getBoolean(SHARE_PERMISSION_IGNORE, false)) {
                //判断当前权限是否都被忽略了
                Set<String> permList = share.getStringSet(SHARE_PERMISSION_LIST, new HashSet<String>());
                // The request is skipped only if every missing permission was saved as ignored. A
                // permission missing from the saved list forces a new request.
                boolean allIgnored = true;
                for (String p : perms) {
                    if (!EasyPermissions.hasPermissions(this, p)) {
                        boolean isIgnore = false;
                        for (String p_temp : permList) {
                            if (p.equals(p_temp)) {
                                isIgnore = true;
                                break;
                            }
                        }
                        if (!isIgnore) {
                            allIgnored = false;
                            break;
                        }
                    }
                }
                if (allIgnored) {
                    toWebView();
                    return;
                }
                // Clear the saved choice so the user has to ignore the new denial again.
                SharedPreferences.Editor editor = share.edit();
                editor.putBoolean(SHARE_PERMISSION_IGNORE, false);
                editor.putStringSet(SHARE_PERMISSION_LIST, null);
                editor.apply();
            }
            EasyPermissions.requestPermissions(this, "请赋予APP相关权限", Permissions, perms);
        }
    }

    /**
     * "webclass" must be a fully qualified class name. If it cannot be resolved, the error is only
     * printed and this screen stays open.
     */
    private void toWebView() {
        try {
            String webClassName = getIntent().getStringExtra("webclass");
            Intent intent = new Intent(PermissionsActivity.this, Class.forName(webClassName));
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Left empty because the annotated methodRequiresPermission handles the all-granted case.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, final List<String> perms) {
        // Permanently denied permissions can only be turned on in system settings. Returning from
        // there is handled in onActivityResult.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(getString(R.string.no_permission))
                    .setRationale(getString(R.string.please_allow_permssion))
                    .build().show();
        } else {
            // Offer the ignore option only when every denied permission is optional. With no
            // optional permissions, the request is always repeated. For example, denying [CAMERA]
            // with optional [CAMERA] shows the dialog, but denying [CAMERA,
            // WRITE_EXTERNAL_STORAGE] does not.
            boolean isOptions = false;
            if (optionPerms != null && optionPerms.length >= 1) {
                isOptions = true;
                for (String p : perms) {
                    boolean isContains = false;
                    for (String pp : optionPerms) {
                        if (p.equals(pp)) {
                            isContains = true;
                            break;
                        }
                    }
                    if (!isContains) {
                        isOptions = false;
                        break;
                    }
                }
            }
            if (isOptions) {
                //to tell user for permission denied
                new AlertDialog.Builder(this)
                        .setTitle(R.string.no_permission)
                        .setMessage(permissionsDeniedInfo == null ? "权限不完整，部分功能无法使用" : permissionsDeniedInfo)
                        .setPositiveButton(R.string.option_permssion_denied_ignore, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences share = getSharedPreferences(SHARE_PERMISSION_NAME, MODE_PRIVATE);
                                SharedPreferences.Editor editor = share.edit();
                                editor.putBoolean(SHARE_PERMISSION_IGNORE, true);
                                // Only optional permissions reach this point, so only they are
                                // stored as ignored.
                                editor.putStringSet(SHARE_PERMISSION_LIST, new HashSet<>(perms));
                                editor.apply();
                                toWebView();
                            }
                        })
                        .setNegativeButton(R.string.option_permssion_denied_allow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EasyPermissions.requestPermissions(PermissionsActivity.this, getString(R.string.please_allow_permssion_tips), Permissions, perms.toArray(new String[perms.size()]));
                            }
                        }).create().show();

            } else {
                EasyPermissions.requestPermissions(PermissionsActivity.this, getString(R.string.please_allow_permssion_tips), Permissions, perms.toArray(new String[perms.size()]));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which fires the callbacks above and the annotated
        // method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check again after the user comes back from the settings screen.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            methodRequiresPermission();
        }
    }
}
