/*
 * Authentication screen built on RecognizerFragment, using the fragment_auth layout and a session
 * made by AuthParams on the inherited camera view. When the params name an alternate authenticator
 * icon, a button is shown that aborts the running session with ExternalAuth. For face liveness
 * type 4 it logs each challenge update and aborts with ChallengeFail once a challenge fails.
 * Session startup, results, broadcasts and error dialogs all come from the base class.
 */
package com.veldenia.smma.fragment;

import android.view.View;
import android.widget.ImageButton;

import com.veldenia.smma.FaceLivenessChallengeState;
import com.veldenia.smma.FaceRecognizerState;
import com.veldenia.smma.MultiAuthenticator;
import com.veldenia.smma.param.AuthParams;
import com.veldenia.smma.session.AuthListener;
import com.veldenia.smma.session.AuthSession;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.smma.session.RecognizerSession;
import com.veldenia.vvutils.R;

public class AuthFragment extends RecognizerFragment<MultiAuthenticator, AuthParams> implements AuthListener
{
    public ImageButton externalAuthButton;

    /**
     * The params go into the arguments bundle that the base constructor creates, so getParams can
     * read them back later.
     */
    public static AuthFragment newInstance(AuthParams params)
    {
        return (AuthFragment) setArguments(new AuthFragment(), params);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected RecognizerSession makeRecognitionSession(AuthParams params) {
        // The click listener below reads _recognitionSession when clicked, not session; the field
        // is assigned by startRecognitionSession after this method returns.
        AuthSession session = params.makeRecognitionSession(_cameraView);

        // external authenticator btn
        externalAuthButton = getView().findViewById(R.id.external_authenticator_btn);
        // The button is only set up when the layout contains it and an icon is configured;
        // otherwise it keeps whatever visibility the layout gives it.
        if (externalAuthButton != null && params.getAltAuthIcon() != null) {
            externalAuthButton.setImageDrawable(params.getIconDrawable(getContext(), params.getAltAuthIcon()));
            externalAuthButton.setVisibility(View.VISIBLE);
            externalAuthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is null after finish or a timeout, so a late click does nothing.
                    if (_recognitionSession != null) {
                        _recognitionSession.abort(ExitReason.ExternalAuth);
                    }
                }
            });
        }

        return session;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_auth;
    }

    @Override
    public void onRecognitionSessionFinished(ExitReason reason, MultiAuthenticator recognizer)
    {
        // Adds nothing to the base handling, which sets the result and either finishes or shows
        // the error dialog.
        super.onRecognitionSessionFinished(reason, recognizer);
    }

    @Override
    public void onFaceStateUpdated(FaceRecognizerState state)
    {
        super.onFaceStateUpdated(state);

        // live challenges
        if (state.getLivenessType() == 4){
            // The challenge state is only read when the liveness type is 4.
            FaceLivenessChallengeState challState = state.getFaceLivenessChallengeState();
            _logger.debug("________FLC___________");
            _logger.debug("getChallengeStatus {}", challState.getChallengeStatusString());
            _logger.debug("getChallengeTarget {}", challState.getChallengeTargetString());
            _logger.debug("getChallengeFeedback {}", challState.getChallengeFeedbackString());
            _logger.debug("getFailureStatus {}", challState.getChallengeFailureStatusString());

            // A failed challenge ends the session with ChallengeFail.
            if (challState.getChallengeStatus() == FaceLivenessChallengeState.ChallengeStatus.CHALLENGE_FAILED) {
                _recognitionSession.abort(ExitReason.ChallengeFail);
            }
        }
    }

    /**
     * Pause notifications are ignored here, as in the base class.
     */
    @Override
    public void onRecognitionSessionPaused()
    {

    }
}
