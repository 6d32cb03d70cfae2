/*
 * Stand-in for the FIDO UAF server, which cannot be had here. It issues registration and
 * authentication requests (a policy naming the AAIDs it accepts, a fresh challenge) and verifies
 * the client's responses: the challenge it issued, the final-challenge hash of fcParams, and the
 * ECDSA signature of the assertion (registration: with the public key it carries; authentication:
 * with the key registered under its key id). Answers are UAF status codes: 1200 accepted, 1401
 * signature or challenge refused, 1481 unknown key id, 1498 content it cannot read. It also issues
 * deregistration requests and counts each user's failed verification attempts.
 */
package org.standin.uafserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

public final class UafServer {
  private final Set<String> challenges = new HashSet<>();
  private final Map<String, PublicKey> keys = new HashMap<>();
  private final Map<String, Integer> retries = new HashMap<>();

  public String registrationRequest(String username, String aaids) throws Exception {
    JSONArray request = request("Reg", aaids);
    request.getJSONObject(0).put("username", username);
    return request.toString();
  }

  public String authenticationRequest(String aaids) throws Exception {
    return request("Auth", aaids).toString();
  }

  /** Deregisters the AAID's keys of every account. */
  public String deregistrationRequest(String aaid) throws Exception {
    JSONObject header = new JSONObject().put("upv", new JSONObject().put("major", 1).put("minor", 0)).put("op", "Dereg").put("appID", "");
    return new JSONArray().put(new JSONObject().put("header", header)
        .put("authenticators", new JSONArray().put(new JSONObject().put("aaid", aaid).put("keyID", "")))).toString();
  }

  /** Counts a failed attempt of the user; returns the retries left (3 to start with). */
  public int failedAttempt(String username) {
    int left = Math.max(0, retries.getOrDefault(username, 3) - 1);
    retries.put(username, left);
    return left;
  }

  /** aaids: comma-separated, one policy group each. */
  private JSONArray request(String op, String aaids) throws Exception {
    byte[] bytes = new byte[32];
    new SecureRandom().nextBytes(bytes);
    String challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    challenges.add(challenge);
    JSONArray accepted = new JSONArray();
    for (String aaid : aaids.split(",")) accepted.put(new JSONArray().put(new JSONObject().put("aaid", new JSONArray().put(aaid.trim()))));
    JSONObject header = new JSONObject().put("upv", new JSONObject().put("major", 1).put("minor", 0)).put("op", op)
        .put("appID", "").put("serverData", Long.toHexString(new SecureRandom().nextLong()));
    return new JSONArray().put(new JSONObject().put("header", header).put("challenge", challenge)
        .put("policy", new JSONObject().put("accepted", accepted)));
  }

  public int register(String uafResponse) {
    return verify(uafResponse, "Reg");
  }

  public int authenticate(String uafResponse) {
    return verify(uafResponse, "Auth");
  }

  private int verify(String uafResponse, String op) {
    try {
      JSONObject response = new JSONArray(uafResponse).getJSONObject(0);
      if (!op.equals(response.getJSONObject("header").getString("op"))) return 1498;
      String fcParams = response.getString("fcParams");
      JSONObject params = new JSONObject(new String(Base64.getUrlDecoder().decode(fcParams), StandardCharsets.UTF_8));
      if (!challenges.remove(params.getString("challenge"))) return 1401;
      byte[] finalChallenge = MessageDigest.getInstance("SHA-256").digest(fcParams.getBytes(StandardCharsets.UTF_8));
      JSONArray assertions = response.getJSONArray("assertions");
      for (int i = 0; i < assertions.length(); i++) {
        ByteBuffer outer = tlv(ByteBuffer.wrap(Base64.getUrlDecoder().decode(assertions.getJSONObject(i).getString("assertion"))));
        int start = outer.position();
        ByteBuffer signed = tlv(outer);
        byte[] signedBytes = Arrays.copyOfRange(outer.array(), outer.arrayOffset() + start, outer.arrayOffset() + outer.position());
        Map<Integer, byte[]> fields = new HashMap<>();
        while (signed.hasRemaining()) {
          int tag = signed.getShort(signed.position()) & 0xffff;
          fields.put(tag, bytes(tlv(signed)));
        }
        ByteBuffer rest = tlv(outer);
        if (op.equals("Reg")) rest = tlv(rest); // the surrogate attestation's signature
        byte[] signature = bytes(rest);
        if (!Arrays.equals(finalChallenge, fields.get(0x2E0A))) return 1401;
        String keyId = new String(fields.get(0x2E09), StandardCharsets.UTF_8);
        PublicKey key = op.equals("Reg")
            ? KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(fields.get(0x2E0C)))
            : keys.get(keyId);
        if (key == null) return 1481;
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(key);
        verifier.update(signedBytes);
        if (!verifier.verify(signature)) return 1401;
        if (op.equals("Reg")) keys.put(keyId, key);
      }
      return 1200;
    } catch (Exception e) {
      return 1498;
    }
  }

  /** Reads one tag-length-value (little-endian 16-bit tag and length) and returns its value. */
  private static ByteBuffer tlv(ByteBuffer in) {
    in.order(ByteOrder.LITTLE_ENDIAN);
    in.getShort();
    int length = in.getShort() & 0xffff;
    ByteBuffer value = ByteBuffer.wrap(in.array(), in.arrayOffset() + in.position(), length).slice().order(ByteOrder.LITTLE_ENDIAN);
    in.position(in.position() + length);
    return value;
  }

  private static byte[] bytes(ByteBuffer value) {
    byte[] out = new byte[value.remaining()];
    value.get(out);
    return out;
  }
}
