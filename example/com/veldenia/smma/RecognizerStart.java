/*
 * Runs one Robolectric test that drives the recognizer screens end to end through RecognizerHost.
 * Each screen is shown with show, which waits until its session runs. It is then fed synthetic
 * frames with feed, finish waits for its result broadcast, and print reports how the session
 * ended. All steps share one ByteEnrollmentStore, so the enrol step must come first: the auth
 * steps check faces against what it stored.
 */
package com.veldenia.smma;

import android.content.Intent;
import android.view.View;
import com.veldenia.smma.enrollment.ByteEnrollmentStore;
import com.veldenia.smma.fragment.AuthFragment;
import com.veldenia.smma.fragment.EnrollFragment;
import com.veldenia.smma.param.AuthParams;
import com.veldenia.smma.param.EnrollParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The recognizer screens' example: enrols a face with EnrollFragment, then runs AuthFragment with
 * frames of the same face, of another face, with the external-auth button and with a liveness
 * challenge the face does not follow, printing how each session ended.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognizerStart {
  @Test
  public void start() {
    RecognizerHost host = new RecognizerHost();
    ByteEnrollmentStore store = new ByteEnrollmentStore();

    EnrollParams enroll = new EnrollParams(host.activity);
    enroll.setUser("alice");
    enroll.setEnrollmentStore(store);
    EnrollFragment enrolling = host.show(EnrollFragment.newInstance(enroll));
    // Face 0 with live jitter and noise; feed stops as soon as the session leaves Running, so 100
    // is an upper bound rather than a count that must be used up.
    host.feed(enrolling, 0, 100, true);
    print("enroll alice", host.finish(enrolling), enrolling);
    System.out.println("store " + store);

    AuthFragment same = host.show(EnrollAuth.auth(host, store, 0));
    host.feed(same, 0, 20, true);
    print("auth alice's face", host.finish(same), same);

    AuthFragment other = host.show(EnrollAuth.auth(host, store, 0));
    // Face 1 has a different shape, eyes, mouth and skin value from enrolled face 0; up to 400
    // frames give the session room to end on its own.
    host.feed(other, 1, 400, true);
    print("auth another face", host.finish(other), other);

    AuthParams button = EnrollAuth.params(host, store, 0);
    button.setAltAuthIcon("ic_menu_camera");
    AuthFragment external = host.show(AuthFragment.newInstance(button));
    // No frames are fed, so the click alone must end the session, or finish times out waiting for
    // a broadcast.
    external.externalAuthButton.performClick();
    print("auth external button", host.finish(external), external);

    AuthFragment challenge = host.show(EnrollAuth.auth(host, store, 4));
    // The extra 100 ms of real sleep after each frame moves the frames' wall-clock timestamps
    // forward, not just the looper clock.
    host.feed(challenge, 0, 40, true, 100);
    print("auth challenge not followed", host.finish(challenge), challenge);
  }

  static void print(String what, Intent broadcast, com.veldenia.smma.fragment.RecognizerFragment<?, ?> screen) {
    Object recognizer = RecognizerHost.result(broadcast).getRecognizer();
    // The user name is added only when the recognizer is a MultiAuthenticator; any other result
    // prints the exit reason alone.
    String user = recognizer instanceof MultiAuthenticator ? " user '" + ((MultiAuthenticator) recognizer).getAuthenticationResult().getUser() + "'" : "";
    System.out.println(what + ": " + RecognizerHost.result(broadcast).getExitReason() + user);
  }

  /** The auth screens' params: the enrolled store and a liveness type. */
  static class EnrollAuth {
    static AuthParams params(RecognizerHost host, ByteEnrollmentStore store, int livenessType) {
      AuthParams params = new AuthParams(host.activity);
      params.setEnrollmentStore(store);
      params.setLivenessType(livenessType);
      return params;
    }

    static AuthFragment auth(RecognizerHost host, ByteEnrollmentStore store, int livenessType) {
      return AuthFragment.newInstance(params(host, store, livenessType));
    }
  }
}
