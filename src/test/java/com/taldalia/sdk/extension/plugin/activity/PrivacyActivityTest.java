/*
 * A Robolectric test of the privacy agreement screen, which PrivacyActivity.checkAndShowAgreement
 * starts from the game activity that the platform was given. setUp records the code of every event
 * EventHandler delivers. One test accepts the agreement: 991004 and 991005 are posted once, and
 * the screen closes. A second check then opens no screen but posts the pair again. The other test
 * refuses, which finishes the game activity and posts nothing.
 */
package com.taldalia.sdk.extension.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obmelor.xianxia.R;
import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.Plugins;
import com.taldalia.sdk.platform.TaldaLiaPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    /**
     * Event codes in the order they arrive, filled by the listener that setUp adds.
     */
    private final List<Integer> events = new ArrayList<>();
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        Plugins.use(Plugins.User.class.getName(), Plugins.Pay.class.getName());
        TaldaLiaPlatform.getInstance().init(game, Plugins.listener(new ArrayList<>()));
        EventHandler.getInstance().addListener((c, code, ok, msg, data) -> events.add(code));
    }

    /** Starts the agreement the game activity asked for. */
    private PrivacyActivity shown() {
        // Robolectric's getNextStartedActivity removes the request it returns, so a later call
        // gives null unless another start happened.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
    }

    @Test
    public void consentPostsTheEventsOnceAndIsKept() {
        PrivacyActivity.checkAndShowAgreement();
        PrivacyActivity privacy = shown();
        assertTrue(events.isEmpty());
        privacy.findViewById(R.id.privacy_agree).performClick();
        // A second click must add nothing: the list holds the pair once.
        privacy.findViewById(R.id.privacy_agree).performClick();
        assertEquals(List.of(991004, 991005), events);
        assertTrue(privacy.isFinishing());

        // Consent is remembered: the check posts the two codes again but starts no agreement
        // screen.
        PrivacyActivity.checkAndShowAgreement();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(List.of(991004, 991005, 991004, 991005), events);
    }

    @Test
    public void refusalEndsTheGame() {
        PrivacyActivity.checkAndShowAgreement();
        shown().findViewById(R.id.privacy_refuse).performClick();
        assertTrue(game.isFinishing());
        assertTrue(events.isEmpty());
    }
}
