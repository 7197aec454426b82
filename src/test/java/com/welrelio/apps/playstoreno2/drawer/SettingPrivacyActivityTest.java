/*
 * Tests the PIN lock of the privacy settings. Turning the switch on starts PasswordActivity for a
 * result; the test builds that activity itself, types the PIN twice and hands the result back with
 * receiveResult, because Robolectric records started activities instead of running them. It then
 * checks that SettingInfo stores the enabled flag and the SHA-256 key of the PIN, and that a newly
 * opened settings screen asks for the PIN, refusing a wrong one and passing the right one.
 */
package com.welrelio.apps.playstoreno2.drawer;

import static com.welrelio.apps.playstoreno2.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.AES256Cipher;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.main.PasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingPrivacyActivityTest {

    /**
     * Key view ids in tap order; tapping them all enters the PIN 1234.
     */
    private static final int[] PIN_1234 = {R.id.tv_num_1, R.id.tv_num_2, R.id.tv_num_3, R.id.tv_num_4};

    @Test
    public void lockIsTurnedOnWithAHashedPinAndThenGuardsEntry() {
        // setup() runs the activity through create, start and resume, so the switch shows the
        // saved lock state, which is off at the start.
        SettingPrivacyActivity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class).setup().get();
        SwitchCompat lock = privacy.findViewById(R.id.sc_password);
        assertFalse(lock.isChecked());

        lock.performClick();
        ShadowActivity.IntentForResult request = shadowOf(privacy).getNextStartedActivityForResult();
        // Turning the lock on must start the PIN screen for a result with request code 10018.
        assertEquals(10018, request.requestCode);

        // The PIN is typed twice on the setting screen.
        PasswordActivity set = Robolectric.buildActivity(PasswordActivity.class, request.intent).setup().get();
        View keys = set.getWindow().getDecorView();
        // The first four taps enter the new PIN and the second four confirm it; matching entries
        // finish the screen.
        tap(keys, PIN_1234);
        tap(keys, PIN_1234);
        assertTrue(set.isFinishing());
        ShadowActivity setShadow = shadowOf(set);
        // The success code is 1, a code of its own that differs from Activity.RESULT_OK, which is
        // -1.
        assertEquals(1, setShadow.getResultCode());
        // Hands the PIN screen's result to the settings screen as if it had returned there, which
        // is what turns the lock on.
        shadowOf(privacy).receiveResult(request.intent, setShadow.getResultCode(), setShadow.getResultIntent());

        assertTrue(SettingInfo.getPasswordEnabled(privacy));
        // The stored key is the SHA-256 key of "1234", not the digits themselves.
        assertEquals(AES256Cipher.makeSha256Key("1234"), SettingInfo.getPasswordKey(privacy));
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.ll_change_password).getVisibility());

        // Entering the screen again asks for the PIN; a wrong one is refused, the right one passes.
        ActivityController<SettingPrivacyActivity> again = Robolectric.buildActivity(SettingPrivacyActivity.class).setup();
        Intent confirm = shadowOf(again.get()).getNextStartedActivityForResult().intent;
        // A default of -1 tells a missing extra apart from mode 0, the mode that checks an
        // existing PIN.
        assertEquals(0, confirm.getIntExtra("password_input_mode", -1));
        PasswordActivity check = Robolectric.buildActivity(PasswordActivity.class, confirm).setup().get();
        keys = check.getWindow().getDecorView();
        // 4321 does not match the stored key, so the screen stays open and shows the mismatch
        // message.
        tap(keys, R.id.tv_num_4, R.id.tv_num_3, R.id.tv_num_2, R.id.tv_num_1);
        assertFalse(check.isFinishing());
        assertEquals(check.getString(R.string.not_correspond_password_msg),
                ((TextView) check.findViewById(R.id.tv_password_msg)).getText().toString());
        tap(keys, PIN_1234);
        assertTrue(check.isFinishing());
        // The correct PIN finishes the check with the same success code, 1.
        assertEquals(1, shadowOf(check).getResultCode());
    }
}
