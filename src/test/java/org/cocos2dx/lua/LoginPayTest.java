/*
 * Exercises KRActivity's login and payment calls and OneStorePlayManager, checking what reaches
 * Lua through the bridge log. A successful login calls the first Lua function with the user id,
 * and a failure calls the second with a code. Purchases are signed with a newly generated key, so
 * every result-ok purchase here fails its check and is refused. Each test begins logged out, and
 * afterwards any Play services dialog is closed and its thread joined.
 */
package org.cocos2dx.lua;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Base64;

import org.cocos2dx.sdk.OneStorePlayManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;

@RunWith(RobolectricTestRunner.class)
public class LoginPayTest {
    /**
     * The purchase the store result carries and sign() signs; its developerPayload matches the
     * order passed to pay.
     */
    private static final String PURCHASE = "{\"orderId\":\"o1\",\"productId\":\"gem1\",\"developerPayload\":\"order1\"}";

    @Before
    public void loggedOut() {
        KRActivity.logout();
    }

    /**
     * Clears the bridge log, then takes the next activity started for result, or null when none
     * was.
     */
    private static ShadowActivity.IntentForResult screen(Activity activity) {
        Game.lua();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** A purchase signed by a store key, which is not the placeholder key the app gives. */
    private static String sign(String algorithm) throws Exception {
        // A new RSA key pair on each call means the signature cannot match the key the app checks
        // against.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature s = Signature.getInstance(algorithm);
        s.initSign(keys.getPrivate());
        s.update(PURCHASE.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    @Test
    public void facebookLoginReturnsTheUserOrWhyNot() throws Exception {
        KRActivity activity = Game.start();
        // The arguments are three Lua function ids: success, failure, and a third that the logs
        // checked here never show called or released.
        KRActivity.login(11, 12, 13);
        ShadowActivity.IntentForResult login = screen(activity);
        assertEquals("com.facebook.LOGIN", login.intent.getAction());
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("user_id", "u42"));
        Game.idle();
        // Success passes the user id joined to the app id by a hyphen and releases the first two
        // functions.
        assertEquals(asList("call 11 u42-YOUR_FACEBOOK_APP_ID", "release 11", "release 12"), Game.lua());

        // a current token answers at once, with no screen
        KRActivity.login(21, 22, 23);
        assertNull(screen(activity));
        Game.idle();
        assertEquals("call 21 u42-YOUR_FACEBOOK_APP_ID", Game.lua().get(0));

        // Logging out drops the token so the next login opens the screen again; a cancel fails
        // with code 1, an error extra with code 2.
        KRActivity.logout();
        KRActivity.login(31, 32, 33);
        shadowOf(activity).receiveResult(screen(activity).intent, Activity.RESULT_CANCELED, null);
        Game.idle();
        assertEquals(asList("call 32 1", "release 31", "release 32"), Game.lua());

        KRActivity.login(41, 42, 43);
        shadowOf(activity).receiveResult(screen(activity).intent, Activity.RESULT_OK, new Intent().putExtra("error", "net"));
        Game.idle();
        assertEquals("call 42 2", Game.lua().get(0));
    }

    @Test
    public void loginBeforeFacebookIsSetUpFailsToThisCaller() throws Exception {
        // Clearing FacebookHelper's static activity by reflection makes login fail with code 0
        // without starting a screen.
        Field activity = FacebookHelper.class.getDeclaredField("mActivity");
        activity.setAccessible(true);
        activity.set(null, null);
        KRActivity.login(51, 52, 53);
        Game.idle();
        assertEquals(asList("call 52 0", "release 51", "release 52"), Game.lua());
    }

    /**
     * Play services' error dialogs are told apart by their message prefix.
     */
    private static boolean isPlayServicesDialog(Dialog d) {
        return d instanceof AlertDialog
                && shadowOf((AlertDialog) d).getMessage().toString().startsWith("Google Play services");
    }

    /** Play services' dialogs that are up: shown dialogs are listed before their window is added. */
    private static long playServicesDialogs() {
        try {
            return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && isPlayServicesDialog(d)).count();
        } catch (ConcurrentModificationException e) {
            return 0; // a dialog thread is adding its dialog right now
        }
    }

    /** Closes Play services' dialogs and waits for their threads, which end with them: a dialog thread
     * that outlives the test dies in the host's reset and hangs it. */
    @After
    public void closePlayServicesDialogs() throws Exception {
        // Reads each dialog's private handler to find the thread that owns it; the loop runs over
        // a copy because dismissing changes the shown list.
        Field handler = Dialog.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (isPlayServicesDialog(d)) {
                Thread thread = ((Handler) handler.get(d)).getLooper().getThread();
                d.dismiss();
                thread.join(5000);
            }
        }
    }

    @Test
    public void googlePayWithoutPlayServicesFailsUntilTheyComeUp() throws Exception {
        // Clearing the static helper makes KrHelper build it again on this start, where Play
        // services are not installed.
        Field helper = KrHelper.class.getDeclaredField("googlePlayHelper");
        helper.setAccessible(true);
        helper.set(null, null); // as in a new process
        KRActivity activity = Game.start(false);
        Game.lua();
        // Without Play services, pay fails to the second function with code 1, while consumeAll
        // and consumeOne send nothing to Lua.
        KRActivity.pay("gem1", "1.99", "order1", 61, 62);
        KRActivity.consumeAll();
        KRActivity.consumeOne("order1");
        Game.idle();
        assertEquals(asList("call 62 1", "release 61", "release 62"), Game.lua());
        // KrHelper shows Play services' error dialog on a thread of its own, at start and on pay
        for (int i = 0; i < 100 && playServicesDialogs() < 2; i++) {
            Thread.sleep(50);
        }

        // Once both packages exist, pay opens the store screen carrying the order as
        // developerPayload, with no restart.
        Game.install("com.google.android.gms", "com.android.vending");
        KRActivity.pay("gem1", "1.99", "order2", 63, 64);
        assertEquals("order2", screen(activity).intent.getStringExtra("developerPayload"));
    }

    @Test
    public void googlePurchaseNotSignedWithTheAppKeyIsRefused() throws Exception {
        // With the store app installed, pay starts an intent aimed at that package that carries
        // the order id.
        Game.install("com.android.vending");
        KRActivity activity = Game.start();
        KRActivity.pay("gem1", "1.99", "order1", 71, 72);
        ShadowActivity.IntentForResult store = screen(activity);
        assertEquals("com.android.vending", store.intent.getPackage());
        assertEquals("order1", store.intent.getStringExtra("developerPayload"));
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", sign("SHA1withRSA")));
        Game.idle();
        // The refused signature calls the failure function with 1 and releases only that function;
        // a cancel does the same.
        assertEquals(asList("call 72 1", "release 72"), Game.lua());

        KRActivity.pay("gem1", "1.99", "order2", 73, 74);
        shadowOf(activity).receiveResult(screen(activity).intent, Activity.RESULT_CANCELED, null);
        Game.idle();
        assertEquals(asList("call 74 1", "release 74"), Game.lua());
    }

    private static AlertDialog billingDialog() throws InterruptedException {
        // Polls for up to five seconds, since the billing dialog may appear after pay has
        // returned.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void payWithoutBillingShowsTheStoreDialog() throws Exception {
        KRActivity activity = Game.start();
        // Reset so billingDialog waits for this pay's dialog, not one left from start; the store
        // app is not installed here.
        ShadowAlertDialog.reset();
        KRActivity.pay("gem1", "1.99", "order1", 81, 82);
        AlertDialog dialog = billingDialog();
        assertEquals(activity.getString(com.soco.princess.R.string.msg_google_market_un_billing),
                shadowOf(dialog).getMessage().toString());
        // The negative button fails the payment with code 1; the sleep and idle give the result
        // time to reach Lua.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Thread.sleep(200);
        Game.idle();
        assertEquals(asList("call 82 1", "release 82"), Game.lua());

        ShadowAlertDialog.reset();
        KRActivity.pay("gem1", "1.99", "order2", 83, 84);
        AlertDialog again = billingDialog();
        // The positive button opens the app's store page in the store app and exits the game,
        // which Game.exits traps.
        assertTrue(Game.exits(() -> again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.soco.princess", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }

    @Test
    public void consumeFindsOnlyPurchasesThatPassed() throws Exception {
        Game.install("com.android.vending");
        KRActivity activity = Game.start();
        Game.lua();
        // With no purchase that passed, consuming all, consuming an unknown order or a
        // purchases-updated broadcast only logs the query and calls nothing in Lua.
        KRActivity.consumeAll();
        KRActivity.consumeOne("unknown");
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        Thread.sleep(200);
        Game.idle();
        assertTrue(Game.logs("googole_sdk").containsAll(asList("consumeAll",
                "consumer: purchase is null", "Query inventory was successful.(in activity)")));
        assertEquals(Collections.emptyList(), Game.lua());
    }

    @Test
    public void payTypeAndReview() throws Exception {
        Game.start();
        // getPayType is 0 in this build; ShowRequestReview opens the given URL with ACTION_VIEW.
        assertEquals(0, KRActivity.getPayType());
        KRActivity.ShowRequestReview("https://example.com/review");
        Intent review = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("https://example.com/review", review.getDataString());
    }

    @Test
    public void oneStorePurchaseNotSignedWithTheAppKeyIsRefused() throws Exception {
        Game.install("com.android.vending");
        KRActivity activity = Game.start();
        OneStorePlayManager.initOneStore(activity, "YOUR_ONESTORE_PUBLIC_KEY");
        Game.idle();
        assertTrue(Game.logs("onestore").contains("connect onConnected"));
        OneStorePlayManager.launchPurchase(activity, "gem1", "order1", "1000", 91, 92);
        ShadowActivity.IntentForResult pay = screen(activity);
        // Purchases use request code 2001, and onActivityResult must get that code to handle the
        // result.
        assertEquals(2001, pay.requestCode);
        // Signatures are checked against the key given to initOneStore, so sign()'s fresh key
        // fails with code 1.
        OneStorePlayManager.onActivityResult(activity, 2001, Activity.RESULT_OK, new Intent()
                .putExtra("purchaseData", PURCHASE).putExtra("purchaseSignature", sign("SHA512withRSA")));
        Game.idle();
        assertEquals(asList("call 92 1", "release 92"), Game.lua());

        // A cancel is only logged, and the two purchase queries each find nothing owned, so Lua
        // hears nothing more.
        OneStorePlayManager.onActivityResult(activity, 2001, Activity.RESULT_CANCELED, null);
        OneStorePlayManager.checkBillingSupportedAndLoadPurchases(activity, "inapp");
        OneStorePlayManager.consumeOne(activity, "inapp", "order1");
        Game.idle();
        assertTrue(Game.logs("OneStorePlayManager").contains("onActivityResult user canceled"));
        assertEquals(2, Game.logs("PurchaseClient").stream().filter(m -> m.equals("queryPurchases inapp owned 0")).count());
        assertEquals(Collections.emptyList(), Game.lua());

        // the activity's end frees the Google helper and releases ONE store
        Game.controller.pause().stop().destroy();
        assertTrue(Game.logs("PurchaseClient").contains("terminate"));
        assertTrue(Game.logs("IabHelper").contains("dispose"));
    }
}
