/*
 * A lazily created singleton that runs the UAF operations. register and authenticate both go
 * through run, which needs a completed initialise. run parses the request, keeps the policy groups
 * this device can meet (groups) and hands them to the app's choice. The answer starts a
 * UafOperation, which walks the chosen authenticators one by one: passcode from parameters, paged
 * UI or CaptureActivity. After each verification sign adds an assertion, and complete builds the
 * response. The pending field is the single operation waiting for a capture; onCaptureComplete,
 * cancelCapture and getCaptureAuthenticator all read it. notifyUafResult, deregister and
 * checkPolicy reuse the same parsing helpers.
 */
package com.qualevik.fido.client.sdk.core.impl;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.ErrorFactory;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.fido.client.sdk.core.IUafCheckPolicyCallback;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.qualevik.fido.client.sdk.core.NotifyResultCallback;
import com.qualevik.fido.client.sdk.exts.DetectionFlags;
import com.qualevik.fido.client.sdk.init.Szell;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.AuthenticatorReg;
import com.qualevik.fido.client.sdk.model.DiscoveryData;
import com.qualevik.fido.client.sdk.model.Operation;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;
import com.qualevik.fido.client.sdk.util.detector.TamperDetector;
import com.qualevik.sdk.authenticator.CaptureActivity;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.authenticator.AbstractAuthenticator;
import com.qualevik.sdk.authenticator.controller.BaseCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.authenticator.controller.ControllerConfiguration;
import com.qualevik.sdk.authenticator.controller.PasscodeControllerProtocol;
import com.qualevik.sdk.authenticator.exception.ControllerInitializationException;
import com.qualevik.sdk.authenticator.passcode.PasscodeAuthenticator;
import com.qualevik.sdk.authenticator.passcode.PasscodeController;
import com.qualevik.sdk.faceauthenticator.authenticator.FaceAuthenticator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK instance. It reads the server's UAF request, offers the policy groups this device can
 * meet to the app's chooseAuthenticator, has the chosen authenticator verify the user (the
 * passcode given in "com.qualevik.passcode.value") and answers with the UAF response.
 */
public class SdkCore implements IFidoSdk {

    /**
     * Bundle key whose string value, when present, verifies a PASSCODE authenticator without any
     * UI.
     */
    private static final String PASSCODE_PARAMETER = "com.qualevik.passcode.value";
    /**
     * Created on first getInstance and then reused for every caller.
     */
    private static SdkCore instance;

    /**
     * The fixed set of authenticators; getAuthenticator searches it by AAID, and discover lists
     * the supported ones in this order.
     */
    private final List<AbstractAuthenticator> authenticators = Arrays.asList(new PasscodeAuthenticator(), new FaceAuthenticator());
    /**
     * Becomes true only after every parameter and authenticator passes initialise; run refuses
     * operations until then.
     */
    private boolean initialised;
    /**
     * Null unless set, so next uses CaptureActivity rather than handing pages to the app.
     */
    private AuthenticatorChoiceUI authenticatorChoiceUI;
    /**
     * The one operation waiting for a capture. Results, cancels and server answers for an
     * operation that is no longer pending are ignored, so late events of a finished or replaced
     * operation are dropped.
     */
    private UafOperation pending;
    /**
     * Kept from initialise; next asks it for a capture fragment for the authenticator's factor.
     */
    private CaptureFragmentFactory captureFragmentFactory;

    public static synchronized SdkCore getInstance() {
        // The synchronized method makes concurrent first calls create a single instance.
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    public void setAuthenticatorChoiceUI(AuthenticatorChoiceUI authenticatorChoiceUI) {
        this.authenticatorChoiceUI = authenticatorChoiceUI;
    }

    /** Every parameter must have a value; the first that has none fails with INVALID_PARAMETER. */
    @Override
    public void initialise(Context context, Bundle parameters, CaptureFragmentFactory captureFragmentFactory, IUafInitialiseCallback callback) {
        // Example: a Bundle holding "x" as an empty string fails with "Invalid parameter: x". An
        // empty Bundle passes this check.
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            // Null values and values whose text is empty both count as missing.
            if (value == null || value.toString().isEmpty()) {
                callback.onUafInitialiseFailed(ErrorFactory.INVALID_PARAMETER_CODE, ErrorFactory.getErrorMessage(context, ErrorFactory.INVALID_PARAMETER_CODE) + ": " + key);
                return;
            }
        }
        // Authenticators are initialised in list order; the first exception stops the loop with
        // initialised still false, and nothing done to earlier authenticators is undone here.
        for (AbstractAuthenticator authenticator : authenticators) {
            try {
                authenticator.initialize(context, parameters, captureFragmentFactory);
            } catch (Exception e) {
                callback.onUafInitialiseFailed(ErrorFactory.UNEXPECTED_ERROR_CODE, e.getMessage());
                return;
            }
        }
        // Set after all authenticators initialised; a later initialise call repeats the whole
        // sequence and replaces the capture factory.
        initialised = true;
        this.captureFragmentFactory = captureFragmentFactory;
        // Warnings don't stop initialisation: the warnings callback comes first, then completion.
        List<Error> warnings = deviceWarnings(context);
        if (!warnings.isEmpty()) {
            callback.onUafInitializeWarnings(warnings);
        }
        callback.onUafInitialiseComplete();
    }

    /** What the device checks (TamperDetector) found: the rooted, emulator and debuggable findings. */
    private static List<Error> deviceWarnings(Context context) {
        List<Error> warnings = new ArrayList<>();
        // Findings accumulate as space-prefixed words; an empty string at the end means no warning
        // is added.
        String found = "";
        try {
            // A positive check and an exception from the check each add one phrase; detection
            // flags add more below.
            if (new TamperDetector().isCompromised(context)) {
                found = " incomplete checks";
            }
        } catch (Exception e) {
            found = " failed checks";
        }
        // Each set bit adds its word, e.g. ROOTED and DEBUGGABLE give " rooted debuggable".
        int flags = Szell.getDetections();
        found += ((flags & DetectionFlags.ROOTED) != 0 ? " rooted" : "") + ((flags & DetectionFlags.EMULATOR) != 0 ? " emulator" : "")
                + ((flags & DetectionFlags.DEBUGGABLE) != 0 ? " debuggable" : "");
        if (!found.isEmpty()) {
            // All findings go into one Error, e.g. code 1004 with "The device checks found:
            // rooted".
            warnings.add(new Error(ErrorFactory.DEVICE_CHECK_WARNING_CODE, ErrorFactory.getErrorMessage(context, ErrorFactory.DEVICE_CHECK_WARNING_CODE) + ":" + found));
        }
        return warnings;
    }

    @Override
    public boolean isInitialised() {
        return initialised;
    }

    @Override
    public Bundle getStatus(Context context) {
        Bundle status = new Bundle();
        // All values are strings: "true" or "false", the facet id, and registered AAIDs joined by
        // commas, e.g. "A,B", or empty when none.
        status.putString("initialised", String.valueOf(initialised));
        status.putString("facetID", UafMessageUtils.getFacetId(context));
        StringBuilder registered = new StringBuilder();
        for (Authenticator authenticator : discover(context).getAvailableAuthenticators()) {
            // The cast holds because discover fills its list only with AuthenticatorReg.
            if (((AuthenticatorReg) authenticator).isRegistered()) {
                registered.append(registered.length() == 0 ? "" : ",").append(authenticator.getAaid());
            }
        }
        status.putString("registeredAuthenticators", registered.toString());
        return status;
    }

    @Override
    public DiscoveryData discover(Context context) {
        List<Authenticator> available = new ArrayList<>();
        for (AbstractAuthenticator authenticator : authenticators) {
            if (authenticator.isSupported()) {
                // Registered means the authenticator holds valid keys for the app's facet id;
                // hasKeys turns any exception into not registered.
                available.add(new AuthenticatorReg(model(authenticator), hasKeys(context, authenticator, UafMessageUtils.getFacetId(context))));
            }
        }
        return new DiscoveryData(available.toArray(new Authenticator[0]));
    }

    @Override
    public void register(Context context, String uafRequest, Bundle parameters, IUafRegistrationExCallback callback) {
        // register and authenticate share run; each anonymous Outcome only routes run's events to
        // the matching callback method.
        run(context, uafRequest, parameters, Operation.Reg, new Outcome() {
            @Override public void choose(Authenticator[][] groups, IChooseAuthenticatorCallback choice) { callback.chooseAuthenticator(groups, choice); }
            @Override public void complete(String response) { callback.onUafRegistrationComplete(response); }
            @Override public void fail(Error error) { callback.onUafRegistrationFailed(error); }
            @Override public void paged(PagedUIAuthenticators authenticators) { callback.onPagedUIAuthenticatorsReady(authenticators); }
            @Override public void attemptFailed(Authenticator authenticator, Bundle failure) { callback.onAuthenticationAttemptFailed(authenticator, failure); }
            @Override public void serverData(String data, IServerDataAuthenticateCallback server) { callback.onServerData(data, server); }
        });
    }

    @Override
    public void authenticate(Context context, String uafRequest, AuthenticationCallback callback) {
        // An empty Bundle carries no passcode, so passcode steps need the paged UI or a capture
        // screen.
        authenticate(context, uafRequest, new Bundle(), callback);
    }

    @Override
    public void authenticate(Context context, String uafRequest, Bundle parameters, AuthenticationCallback callback) {
        run(context, uafRequest, parameters, Operation.Auth, new Outcome() {
            @Override public void choose(Authenticator[][] groups, IChooseAuthenticatorCallback choice) { callback.chooseAuthenticator(groups, choice); }
            @Override public void complete(String response) { callback.onUafAuthenticationComplete(response); }
            @Override public void fail(Error error) { callback.onUafAuthenticationFailed(error); }
            @Override public void paged(PagedUIAuthenticators authenticators) { callback.onPagedUIAuthenticatorsReady(authenticators); }
            @Override public void attemptFailed(Authenticator authenticator, Bundle failure) { callback.onAuthenticationAttemptFailed(authenticator, failure); }
            @Override public void serverData(String data, IServerDataAuthenticateCallback server) { callback.onServerData(data, server); }
        });
    }

    /** 1200 is success; any other code completes with an error carrying that code. */
    @Override
    public void notifyUafResult(Context context, String uafResponse, short responseCode, NotifyResultCallback callback) {
        // Key cleanup runs first. The callback then gets null for 1200, or an Error with the
        // server's code, e.g. 1400 gives "The server answered 1400".
        notifyUafResult(context, uafResponse, responseCode);
        callback.onNotifyUafResultComplete(responseCode == 1200 ? null : new Error(responseCode, "The server answered " + responseCode));
    }

    /** A registration response that the server refused (any code but 1200): the keys it registered are deleted. */
    @Override
    public void notifyUafResult(Context context, String uafResponse, short responseCode) {
        try {
            JSONObject response = new JSONArray(uafResponse).getJSONObject(0);
            // Only a registration response the server refused is acted on; authentication
            // responses and code 1200 return at once.
            if (responseCode == 1200 || !Operation.Reg.name().equals(response.getJSONObject("header").getString("op"))) {
                return;
            }
            JSONArray assertions = response.getJSONArray("assertions");
            for (int i = 0; i < assertions.length(); i++) {
                // Each assertion's base64url text is decoded to TLV bytes; a fresh map per
                // assertion keeps their fields apart.
                Map<Integer, byte[]> fields = tlvFields(Base64.decode(assertions.getJSONObject(i).getString("assertion"),
                        Base64.URL_SAFE), new HashMap<>());
                // The text of tag 0x2E0B picks the authenticator, and the text of tag 0x2E09 goes
                // to its deregister. A missing tag makes new String throw, and the catch ends the
                // loop.
                AbstractAuthenticator authenticator = getAuthenticator(new String(fields.get(0x2E0B), "UTF-8"));
                if (authenticator != null) {
                    authenticator.deregister(context, appId(context, response.getJSONObject("header")), new String(fields.get(0x2E09), "UTF-8"));
                }
            }
        } catch (Exception e) {
            // Not a UAF response: nothing was registered by it.
        }
    }

    /** The UAF TLV's leaf values by tag (little-endian 16-bit tag and length; tags with 0x1000 hold TLVs). */
    private static Map<Integer, byte[]> tlvFields(byte[] tlv, Map<Integer, byte[]> fields) {
        // Example: bytes 0B 2E 02 00 41 42 read as tag 0x2E0B with the two-byte value "AB".
        ByteBuffer in = ByteBuffer.wrap(tlv).order(ByteOrder.LITTLE_ENDIAN);
        // Fewer than four bytes cannot hold a tag and length, so trailing bytes are ignored. A
        // length running past the end makes get throw BufferUnderflowException.
        while (in.remaining() >= 4) {
            // The mask reads the 16-bit values unsigned, so a length of 0x8000 becomes 32768
            // rather than negative.
            int tag = in.getShort() & 0xffff;
            byte[] value = new byte[in.getShort() & 0xffff];
            in.get(value);
            // Tags with bit 0x1000 set are containers; their value is parsed as nested TLV into
            // the same map.
            if ((tag & 0x1000) != 0) {
                tlvFields(value, fields);
            } else {
                // putIfAbsent keeps a tag's first occurrence in depth-first order, so earlier
                // leaves win over later duplicates.
                fields.putIfAbsent(tag, value);
            }
        }
        return fields;
    }

    @Override
    public void deregister(Context context, String uafRequest, IUafDeregistrationCallback callback) {
        try {
            JSONObject request = new JSONArray(uafRequest).getJSONObject(0);
            JSONObject header = request.getJSONObject("header");
            // A request for another operation becomes a protocol error through the catch below.
            if (!Operation.Dereg.name().equals(header.getString("op"))) {
                throw new IllegalArgumentException("not a deregistration request");
            }
            String appId = appId(context, header);
            JSONArray entries = request.getJSONArray("authenticators");
            for (int i = 0; i < entries.length(); i++) {
                AbstractAuthenticator authenticator = getAuthenticator(entries.getJSONObject(i).getString("aaid"));
                // An unknown AAID stops the loop; authenticators earlier in the list have already
                // been deregistered.
                if (authenticator == null) {
                    callback.onUafDeregistrationFailed(ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE, ErrorFactory.getErrorMessage(context, ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE));
                    return;
                }
                // A missing keyID is passed as an empty string. Each user name returned is then
                // passed to the second deregister overload with "deregistration" and true.
                for (String user : authenticator.deregister(context, appId, entries.getJSONObject(i).optString("keyID", ""))) {
                    authenticator.deregister(user, "deregistration", true);
                }
            }
        } catch (Exception e) {
            // Any parse error or exception from an authenticator is reported as PROTOCOL_ERROR.
            callback.onUafDeregistrationFailed(ErrorFactory.PROTOCOL_ERROR_CODE, ErrorFactory.getErrorMessage(context, ErrorFactory.PROTOCOL_ERROR_CODE));
            return;
        }
        callback.onUafDeregistrationComplete();
    }

    @Override
    public boolean hasValidKeys(Context context, String appId, String aaid) {
        AbstractAuthenticator authenticator = getAuthenticator(aaid);
        // An unknown AAID gives false; a null appId means the facet id.
        return authenticator != null && hasKeys(context, authenticator, appId == null ? UafMessageUtils.getFacetId(context) : appId);
    }

    @Override
    public void checkPolicy(Context context, String uafRequest, IUafCheckPolicyCallback callback) {
        try {
            JSONObject request = new JSONArray(uafRequest).getJSONObject(0);
            // An op string that is not an Operation name throws and ends in the PROTOCOL_ERROR
            // branch.
            Operation op = Operation.valueOf(request.getJSONObject("header").getString("op"));
            // For Auth, groups also need keys for the request's app id, so the same policy can
            // pass for Reg and fail for Auth on one device.
            if (groups(context, request, op, appId(context, request.getJSONObject("header"))).length == 0) {
                callback.onUafCheckPolicyFailed(ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE, ErrorFactory.getErrorMessage(context, ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE));
            } else {
                callback.onUafCheckPolicyComplete();
            }
        } catch (Exception e) {
            callback.onUafCheckPolicyFailed(ErrorFactory.PROTOCOL_ERROR_CODE, ErrorFactory.getErrorMessage(context, ErrorFactory.PROTOCOL_ERROR_CODE));
        }
    }

    /**
     * Lets run and UafOperation report results without knowing whether registration or
     * authentication callbacks sit behind them.
     */
    private interface Outcome {
        void choose(Authenticator[][] groups, IChooseAuthenticatorCallback choice);

        void complete(String response);

        void fail(Error error);

        void paged(PagedUIAuthenticators authenticators);

        void attemptFailed(Authenticator authenticator, Bundle parameters);

        void serverData(String data, IServerDataAuthenticateCallback callback);
    }

    private void run(Context context, String uafRequest, Bundle parameters, Operation op, Outcome outcome) {
        // Checked first, so an uninitialised SDK fails with NOT_INITIALISED before the request is
        // parsed.
        if (!initialised) {
            outcome.fail(ErrorFactory.createError(context, ErrorFactory.NOT_INITIALISED_CODE));
            return;
        }
        final JSONObject request;
        final String appId;
        final Authenticator[][] groups;
        try {
            // Only the first message of the request array is used.
            request = new JSONArray(uafRequest).getJSONObject(0);
            if (!op.name().equals(request.getJSONObject("header").getString("op"))) {
                throw new IllegalArgumentException("not a " + op + " request");
            }
            appId = appId(context, request.getJSONObject("header"));
            groups = groups(context, request, op, appId);
        } catch (Exception e) {
            outcome.fail(ErrorFactory.createError(context, ErrorFactory.PROTOCOL_ERROR_CODE));
            return;
        }
        // A well-formed request that has no group this device can meet fails as
        // NO_SUITABLE_AUTHENTICATOR.
        if (groups.length == 0) {
            outcome.fail(ErrorFactory.createError(context, ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE));
            return;
        }
        // The operation starts only when the app answers this callback; until then nothing is
        // pending.
        outcome.choose(groups, new IChooseAuthenticatorCallback() {
            @Override
            public void onChooseAuthenticatorComplete(Authenticator[] chosen) {
                // A null choice takes the first acceptable group. Otherwise the app's array is
                // used as given, without checking it against groups.
                new UafOperation(context, request, appId, parameters, op, chosen == null ? groups[0] : chosen, outcome).next();
            }

            @Override
            public void onChooseAuthenticatorFailed(String message) {
                // A failed choice ends the operation as USER_CANCELLED, carrying the app's
                // message.
                outcome.fail(new Error(ErrorFactory.USER_CANCELLED_CODE, message));
            }
        });
    }

    /**
     * The chosen group's authenticators verify the user one after the other: a passcode given in the
     * parameters at once, otherwise, with the paged choice UI, through the controller the app gets
     * for the page (its captures come back to onCaptureComplete). Each success adds the
     * authenticator's assertion; after the last the UAF response is complete.
     */
    private class UafOperation implements CaptureCompleteListener {
        private final Context context;
        private final JSONObject request;
        private final String appId;
        private final Bundle parameters;
        private final Operation op;
        private final Authenticator[] chosen;
        private final Outcome outcome;
        /**
         * One entry per verified authenticator, in the order they were signed.
         */
        private final JSONArray assertions = new JSONArray();
        /**
         * Computed on the first signature and reused, so every assertion signs the same final
         * challenge and the response carries that text.
         */
        private String fcParams;
        /**
         * Position in chosen of the authenticator being verified; sign advances it.
         */
        private int index;
        /**
         * True only while this operation has CaptureActivity open, so closeScreen finishes it at
         * most once.
         */
        private boolean screenShown;

        UafOperation(Context context, JSONObject request, String appId, Bundle parameters, Operation op, Authenticator[] chosen, Outcome outcome) {
            this.context = context;
            this.request = request;
            this.appId = appId;
            this.parameters = parameters;
            this.op = op;
            this.chosen = chosen;
            this.outcome = outcome;
        }

        void next() {
            // Example: with two chosen authenticators, index goes 0, then 1, then 2 equals the
            // length and the response is built.
            if (index == chosen.length) {
                complete();
                return;
            }
            AbstractAuthenticator authenticator = getAuthenticator(chosen[index].getAaid());
            // A passcode parameter is used only by a PASSCODE authenticator; other factors fall
            // through to the UI branches.
            String passcode = parameters == null ? null : parameters.getString(PASSCODE_PARAMETER);
            if (passcode != null && authenticator.getFactor() == com.qualevik.sdk.authenticator.Authenticator.Factor.PASSCODE) {
                verifyPasscode(authenticator, passcode);
            } else if (authenticatorChoiceUI == AuthenticatorChoiceUI.Paged) {
                // pending is set before the app is called, so captures reported from inside its
                // handler are accepted.
                pending = this;
                // The app gets the chosen group with the current index; controllers for that page
                // come from getCaptureAuthenticator.
                outcome.paged(new PagedUIAuthenticators(chosen, index));
            } else if (captureFragmentFactory != null && captureFragmentFactory.getCaptureFragment(authenticator.getFactor(), op == Operation.Reg) != null) {
                try {
                    // The controller reports to this operation and gets ENROL or VERIFY mode plus
                    // the request's extensions.
                    Object controller = joinedController(context, authenticator, this, controllerParameters());
                    pending = this;
                    screenShown = true;
                    // The activity gets the fragment, the controller, this operation as listener
                    // and cancel as the action run on cancel.
                    CaptureActivity.start(context, captureFragmentFactory.getCaptureFragment(authenticator.getFactor(), op == Operation.Reg), controller, this, this::cancel);
                } catch (ControllerInitializationException e) {
                    // A controller that cannot be built fails the operation with the exception's
                    // code and this authenticator.
                    fail(new Error(e.getCode(), e.getMessage(), chosen[index]));
                }
            } else {
                // With no passcode, no paged UI and no fragment there is no way to verify; this is
                // reported as the missing passcode parameter.
                fail(new Error(ErrorFactory.INVALID_PARAMETER_CODE, ErrorFactory.getErrorMessage(context, ErrorFactory.INVALID_PARAMETER_CODE) + ": " + PASSCODE_PARAMETER, chosen[index]));
            }
        }

        /** A wrong passcode given in the parameters ends the operation with the authenticator's error. */
        private void verifyPasscode(AbstractAuthenticator authenticator, String passcode) {
            // A one-slot array lets the lambdas store the result. It is read right after the call,
            // so the controller must call back before registerPasscode or authenticatePasscode
            // returns.
            CaptureCompleteResult[] result = new CaptureCompleteResult[1];
            try {
                PasscodeControllerProtocol controller = (PasscodeControllerProtocol) authenticator.getControllerFactory().createController(context);
                controller.startCapture();
                // Registration enrols the passcode; authentication checks it.
                if (op == Operation.Reg) {
                    controller.registerPasscode(passcode.toCharArray(), r -> result[0] = r);
                } else {
                    controller.authenticatePasscode(passcode.toCharArray(), r -> result[0] = r);
                }
            } catch (Exception e) {
                fail(new Error(ErrorFactory.UNEXPECTED_ERROR_CODE, e.getMessage()));
                return;
            }
            // Only the type "Success" leads to signing; any other result fails with that result's
            // error code and message.
            if ("Success".equals(result[0].getType())) {
                sign();
            } else {
                fail(new Error(result[0].getError().getCode(), result[0].getError().getMessage(), chosen[index]));
            }
        }

        /**
         * A capture by the page's controller: success signs and goes on; a failed verification is
         * an attempt the app may repeat; server data goes to the app and, once the server accepts
         * it (1200), counts as success.
         */
        @Override
        public void onCaptureComplete(CaptureCompleteResult result) {
            // Results for an operation that is no longer pending, because it finished, was
            // cancelled or was replaced, are ignored.
            if (pending != this) {
                return;
            }
            if ("Success".equals(result.getType())) {
                // pending is cleared before sign, so a duplicate result cannot sign twice.
                pending = null;
                sign();
            } else if ("ServerData".equals(result.getType())) {
                // pending stays set while the app talks to the server, so cancel still works; the
                // answer is ignored if the operation was cancelled meanwhile.
                outcome.serverData(result.getData(), (response, responseCode) -> {
                    if (pending == this) {
                        pending = null;
                        if (responseCode == 1200) {
                            sign();
                        } else {
                            // A refusal fails with the server's status code as the error code and
                            // its response text as the message.
                            fail(new Error(responseCode, response, chosen[index]));
                        }
                    }
                });
            } else {
                // The operation stays pending so the app can capture again. The Bundle holds
                // errorCode and errorMessage when the result has an error; otherwise it is empty.
                Bundle failure = new Bundle();
                if (result.getError() != null) {
                    failure.putInt("errorCode", result.getError().getCode());
                    failure.putString("errorMessage", result.getError().getMessage());
                }
                outcome.attemptFailed(chosen[index], failure);
            }
        }

        /** The controller's mode for the operation, and the request's extensions (header "exts": id to data). */
        Bundle controllerParameters() {
            Bundle parameters = new Bundle();
            // Registration maps to ENROL and authentication to VERIFY, stored as the enum
            // constant's name.
            parameters.putString(ControllerConfiguration.AUTHENTICATION_MODE, (op == Operation.Reg
                    ? ControllerConfiguration.AuthenticationMode.ENROL : ControllerConfiguration.AuthenticationMode.VERIFY).name());
            Bundle extensions = new Bundle();
            // A header without exts gives an empty extensions Bundle. Entries that are not objects
            // are skipped, and a repeated id keeps the last data.
            JSONArray exts = request.optJSONObject("header") == null ? null : request.optJSONObject("header").optJSONArray("exts");
            for (int i = 0; exts != null && i < exts.length(); i++) {
                JSONObject ext = exts.optJSONObject(i);
                if (ext != null) {
                    extensions.putString(ext.optString("id"), ext.optString("data"));
                }
            }
            parameters.putBundle(ControllerConfiguration.EXTENSIONS, extensions);
            return parameters;
        }

        /**
         * pending is cleared first, so a second cancel or a late capture does nothing.
         */
        void cancel() {
            if (pending == this) {
                pending = null;
                fail(new Error(ErrorFactory.USER_CANCELLED_CODE, ErrorFactory.getErrorMessage(context, ErrorFactory.USER_CANCELLED_CODE), chosen[index]));
            }
        }

        private void fail(Error error) {
            // The capture screen closes before the app hears of the failure.
            closeScreen();
            outcome.fail(error);
        }

        private void closeScreen() {
            if (screenShown) {
                screenShown = false;
                CaptureActivity.finishCapture();
            }
        }

        private void sign() {
            try {
                // fcParams is built once from the app id and the request's challenge; its SHA-256
                // hash is the final challenge each authenticator signs.
                if (fcParams == null) {
                    fcParams = UafMessageUtils.finalChallengeParams(context, appId, request.getString("challenge"));
                }
                AbstractAuthenticator authenticator = getAuthenticator(chosen[index].getAaid());
                byte[] finalChallenge = UafMessageUtils.sha256(fcParams.getBytes("UTF-8"));
                // Registration passes the request's username to register, or an empty string when
                // it is absent; authentication passes null in that place.
                byte[] assertion = op == Operation.Reg
                        ? authenticator.register(context, appId, request.optString("username"), finalChallenge)
                        : authenticator.authenticate(context, appId, null, finalChallenge);
                // Each assertion is stored base64url-encoded, tagged with the model's scheme
                // "UAFV1TLV".
                assertions.put(new JSONObject().put("assertionScheme", chosen[index].getAssertionScheme())
                        .put("assertion", UafMessageUtils.base64Url(assertion)));
            } catch (Exception e) {
                // Any signing error fails with UNEXPECTED_ERROR and no authenticator attached.
                fail(new Error(ErrorFactory.UNEXPECTED_ERROR_CODE, e.getMessage()));
                return;
            }
            // Advancing and then calling next verifies the following authenticator, or completes
            // after the last one.
            index++;
            next();
        }

        private void complete() {
            try {
                JSONObject header = request.getJSONObject("header");
                JSONObject response = new JSONObject()
                        .put("header", UafMessageUtils.header(op.name(), appId, header.optString("serverData", null)))
                        .put("fcParams", fcParams).put("assertions", assertions);
                closeScreen();
                // Like the request, the response is a one-element JSON array.
                outcome.complete(new JSONArray().put(response).toString());
            } catch (Exception e) {
                fail(new Error(ErrorFactory.UNEXPECTED_ERROR_CODE, e.getMessage()));
            }
        }
    }

    /** Cancels the operation that waits for a capture: it fails as USER_CANCELLED. */
    public void cancelCapture() {
        // Does nothing when no operation waits; otherwise the pending one fails as USER_CANCELLED.
        if (pending != null) {
            pending.cancel();
        }
    }

    /**
     * The authenticator with its controllers joined to the operation that waits for their capture,
     * as the paged choice hands it to the app.
     */
    public com.qualevik.sdk.authenticator.Authenticator getCaptureAuthenticator(String aaid) {
        AbstractAuthenticator authenticator = getAuthenticator(aaid);
        // The operation is captured now, so controllers built later still report to it even if
        // pending changes afterwards.
        UafOperation operation = pending;
        return new com.qualevik.sdk.authenticator.Authenticator() {
            @Override public String getAaid() { return authenticator.getAaid(); }
            @Override public String getTitle() { return authenticator.getTitle(); }
            @Override public String getDescription() { return authenticator.getDescription(); }
            @Override public Factor getFactor() { return authenticator.getFactor(); }
            @Override public ControllerFactory getControllerFactory() {
                // With no pending operation, the controller gets empty parameters and no listener.
                return context -> joinedController(context, authenticator, operation, operation == null ? new Bundle() : operation.controllerParameters());
            }
        };
    }

    /** A controller of the authenticator, made with the parameters, that reports its captures to the operation. */
    private static Object joinedController(Context context, AbstractAuthenticator authenticator, CaptureCompleteListener operation,
                                           Bundle parameters) throws ControllerInitializationException {
        // Only PasscodeController and BaseCaptureController get the listener; controllers of other
        // types are returned without one.
        Object controller = authenticator.createController(context, parameters);
        if (controller instanceof PasscodeController && operation != null) {
            ((PasscodeController) controller).setCaptureCompleteListener(operation);
        } else if (controller instanceof BaseCaptureController && operation != null) {
            ((BaseCaptureController) controller).setCaptureCompleteListener(operation);
        }
        return controller;
    }

    /**
     * The policy's accepted groups whose every criterion names (by "aaid") an authenticator that this
     * device supports, holding a key for the app id when authenticating; disallowed AAIDs are left out.
     */
    private Authenticator[][] groups(Context context, JSONObject request, Operation op, String appId) throws Exception {
        JSONObject policy = request.getJSONObject("policy");
        List<String> disallowed = new ArrayList<>();
        JSONArray disallowedCriteria = policy.optJSONArray("disallowed");
        // Disallowed AAIDs come from every disallowed criterion's aaid list; a criterion without
        // one adds nothing.
        for (int i = 0; disallowedCriteria != null && i < disallowedCriteria.length(); i++) {
            JSONArray aaids = disallowedCriteria.getJSONObject(i).optJSONArray("aaid");
            for (int j = 0; aaids != null && j < aaids.length(); j++) {
                disallowed.add(aaids.getString(j));
            }
        }
        List<Authenticator[]> groups = new ArrayList<>();
        JSONArray accepted = policy.getJSONArray("accepted");
        for (int i = 0; i < accepted.length(); i++) {
            JSONArray criteria = accepted.getJSONArray(i);
            List<Authenticator> group = new ArrayList<>();
            for (int j = 0; j < criteria.length(); j++) {
                // A criterion is met by the first of its AAIDs that passes; a criterion without an
                // aaid list is never met.
                JSONArray aaids = criteria.getJSONObject(j).optJSONArray("aaid");
                for (int k = 0; aaids != null && k < aaids.length(); k++) {
                    AbstractAuthenticator authenticator = getAuthenticator(aaids.getString(k));
                    if (authenticator != null && authenticator.isSupported() && !disallowed.contains(authenticator.getAaid())
                            && (op == Operation.Reg || hasKeys(context, authenticator, appId))) {
                        group.add(model(authenticator));
                        break;
                    }
                }
            }
            // A group counts only if every criterion was met. Example: criteria [A] and [B] with
            // only A supported give one match out of two, so the group is dropped.
            if (!group.isEmpty() && group.size() == criteria.length()) {
                groups.add(group.toArray(new Authenticator[0]));
            }
        }
        // Groups keep the policy's order, which decides run's default choice.
        return groups.toArray(new Authenticator[0][]);
    }

    private static String appId(Context context, JSONObject header) {
        String appId = header.optString("appID", "");
        // An absent or empty appID falls back to the app's facet id.
        return appId.isEmpty() ? UafMessageUtils.getFacetId(context) : appId;
    }

    public AbstractAuthenticator getAuthenticator(String aaid) {
        for (AbstractAuthenticator authenticator : authenticators) {
            if (authenticator.getAaid().equals(aaid)) {
                return authenticator;
            }
        }
        // Null for an AAID not in the list.
        return null;
    }

    private static boolean hasKeys(Context context, AbstractAuthenticator authenticator, String appId) {
        try {
            return authenticator.hasValidKeys(context, appId);
        } catch (Exception e) {
            // Any exception counts as no keys, so discovery and policy checks go on without it.
            return false;
        }
    }

    private static Authenticator model(AbstractAuthenticator authenticator) {
        // The model takes the AAID, title and description from the authenticator, scheme
        // "UAFV1TLV", its sign algorithm, false, and its user verification.
        return new Authenticator(authenticator.getAaid(), authenticator.getTitle(), authenticator.getDescription(),
                "UAFV1TLV", AbstractAuthenticator.SIGN_ALGORITHM, false, authenticator.getUserVerification());
    }
}
