/*
 * Activity for the KR channel. Startup sets the build version and channel, runs the base
 * initialization and sets up Facebook through a shared KrHelper. When the OBB file is absent, it
 * then asks for storage read access, and a refusal ends the game. Static methods are entry points
 * for Lua or C++ and forward login, payment, purchase consumption and the pay-type query to
 * krHelper. Activity results go to krHelper first, and lifecycle hooks feed TyrantdbGameTracker
 * and free krHelper on destroy.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.soco.princess.R;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.io.File;

public class KRActivity extends AppActivity {
    protected static KrHelper krHelper = new KrHelper();

    // 检查obb是否存在
    public static boolean isobbright() {
        File fileObb = new File(FATE_OBB_PATH);
        if (!fileObb.isFile()) {
            // 不是一个文件
            return false;
        } else if (!fileObb.exists()) {
            // 文件不存在
            return false;
        } else {
            return true;
        }
    }

    // ----------------- 动态权限 -----------------
    public void verifyStoragePermissions(Activity activity) {
        Log.d("KRActivity", "verifyStoragePermissions: start ");
        // Check if we have read permission
        try {
            int readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                if (isobbright()) {
                    // 如果obb存在的话
                    Log.d("KRActivity", "verifyStoragePermissions: a 11111 ");
                } else {
                    Log.d("KRActivity", "verifyStoragePermissions: a 22222 ");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("Tips");
                    dialog.setMessage(getString(R.string.msg_notice_permission));
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int d) {
                            ActivityCompat.requestPermissions(
                                    KRActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    1001);
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("KRActivity", "verifyStoragePermissions: end ");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 1001, the one sent by verifyStoragePermissions, is acted on here.
        switch (requestCode) {
            case 1001: {
                Log.d("KRActivity", "onRequestPermissionsResult: a ");
                // An interrupted request comes back with no result: nothing was decided, so
                // nothing is shown.
                if (grantResults.length == 0) {
                    break;
                }
                // Only the first result is checked, since a single permission is requested.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("KRActivity", "onRequestPermissionsResult: b ");
                } else {
                    Log.d("KRActivity", "onRequestPermissionsResult: c ");
                    Toast.makeText(this, "拒绝了权限", Toast.LENGTH_SHORT).show();
                    // Refusal is final: this dialog cannot be cancelled and its only button exits
                    // the game.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("Tips");
                    dialog.setMessage(getString(R.string.errcode_permission));
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int d) {
                            DeviceInfo.ExitGame();
                        }
                    });
                    dialog.show();
                }
            }
            break;
        }

        // The superclass is called for every request code, including 1001.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // ----------------- 虚函数 -----------------
    @Override
    protected void initOther() {
        Log.d("KRActivity", "channel: " + CHANNEL.MANOR_CHANNEL_KR1);
        Log.d("KRActivity", "FATE_OBB_PATH: " + FATE_OBB_PATH);
        if (isobbright()) {
            // 如果obb存在的话
            Log.d("KRActivity", "verifyStoragePermissions: a 11111 ");
        } else {
            Log.d("KRActivity", "verifyStoragePermissions: a 22222 ");
        }
        this.BUILD_VERSION = 2;
        this.channelId = CHANNEL.MANOR_CHANNEL_KR1;
        super.initOther();
        InitializeService.start(this);

        krHelper.initFBSDK(instance);

        verifyStoragePermissions(this);
    }


    // ----------------- 调用C++ -----------------
    public static void login(int succfunctionId, int failedfunctionId, int changefunctionId) {
        // The third handle is accepted but not passed on; only the success and failure handles
        // reach krHelper.
        krHelper.login(succfunctionId, failedfunctionId);
    }

    public static void logout() {
        krHelper.logout();
    }

    public static void pay(String sku, String price, final String payLoadString, int succfunctionId, int failfunctionId) {
        Log.d("KRActivity", "sku: " + sku + " orderid:" + payLoadString);
        krHelper.pay(sku, price, payLoadString, succfunctionId, failfunctionId);
    }


    // ----------------- 接收activity回调 -----------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // krHelper sees every result first; the superclass gets only those krHelper reports as not
        // handled.
        boolean handleResult = krHelper.onActivityResult(requestCode, resultCode, data);
        if (!handleResult) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ----------------- 生命周期 -----------------
    @Override
    public void onResume() {
        super.onResume();
        TyrantdbGameTracker.onResume(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        TyrantdbGameTracker.onStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // krHelper frees the Google helper if one was created and releases OneStore.
        krHelper.onDestroy();
    }

    // ----------- lua call -------------------
    public static int getPayType() {
        return krHelper.getPayType();
    }

    public static void consumeAll() {
        Log.d("KRActivity", "consumeAll d");
        krHelper.consumeAll();
    }

    public static void consumeOne(String str) {
        Log.d("KRActivity", "consumeAll d");
        krHelper.consumeOne(str);
    }

    public static void ShowRequestReview(String url) {
        // The URL opens in whichever app handles ACTION_VIEW for it; if none does, startActivity
        // throws ActivityNotFoundException.
        final Uri reviewUri = Uri.parse(url);
        final Intent giveReview = new Intent(Intent.ACTION_VIEW, reviewUri);
        context.startActivity(giveReview);
    }
}
