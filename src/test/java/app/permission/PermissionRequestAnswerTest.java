/*
 * Exercises BasePermissionRequester through TestRequester, a subclass with request code 7 and one
 * location entry, which uses the application context, never asks for a rationale and records
 * requested permissions in asked instead of showing the system dialog. Answers are recorded as
 * "code:granted" strings, so each test checks both how often the callback fired and with what
 * result. The last test grants the permission on the shadow application first, so nothing is
 * requested at all.
 */
package app.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A permission request answers its callback once: at once when held, else with the user's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionRequestAnswerTest {
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * New for each test, since JUnit makes a fresh instance per test method.
     */
    private final List<String> answers = new ArrayList<>();
    private final List<String> asked = new ArrayList<>();

    @Test
    public void answersOnceTheUserAnswered() {
        TestRequester requester = new TestRequester();
        requester.requestPermissions((code, granted) -> answers.add(code + ":" + granted));
        assertEquals(Collections.singletonList(LOCATION), asked);
        assertEquals(Collections.emptyList(), answers);

        requester.onRequestPermissionsResult(new String[]{LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The same result is delivered twice to check that the callback is answered only once.
        requester.onRequestPermissionsResult(new String[]{LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList("7:true"), answers);
    }

    @Test
    public void aDenialOrCancelIsNotAGrant() {
        TestRequester requester = new TestRequester();
        requester.requestPermissions((code, granted) -> answers.add(code + ":" + granted));
        // Empty arrays stand for a cancelled request; the callback must report false, not a grant.
        requester.onRequestPermissionsResult(new String[0], new int[0]);
        assertEquals(Collections.singletonList("7:false"), answers);

        // getDeniedPermissions returns the denied names, and null rather than an empty array when
        // none are denied.
        assertArrayEquals(new String[]{LOCATION}, PermissionRequest2.getDeniedPermissions(
                new String[]{LOCATION}, new int[]{PackageManager.PERMISSION_DENIED}));
        assertNull(PermissionRequest2.getDeniedPermissions(
                new String[]{LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    @Test
    public void answersAtOnceWhenHeld() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted on the shadow app, the requester answers true without
        // calling requestPermissionsDirectly, so asked stays empty.
        Shadows.shadowOf(app).grantPermissions(LOCATION);
        new TestRequester().requestPermissions((code, granted) -> answers.add(code + ":" + granted));
        assertEquals(Collections.emptyList(), asked);
        assertEquals(Collections.singletonList("7:true"), answers);
    }

    private class TestRequester extends BasePermissionRequester {
        TestRequester() {
            super(7, Collections.singletonList(new PermissionEntry(LOCATION, "to find races near you")));
        }

        @Override
        Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        boolean shouldShowRationale(String permission) {
            // Returning false skips any rationale step, so the request goes straight to
            // requestPermissionsDirectly.
            return false;
        }

        @Override
        void requestPermissionsDirectly(Callback callback, String... permissions) {
            // Only records the names; the test then plays the user by calling
            // onRequestPermissionsResult.
            Collections.addAll(asked, permissions);
        }
    }
}
