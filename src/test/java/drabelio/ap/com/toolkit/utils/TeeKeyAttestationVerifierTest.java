/*
 * Checks TeeKeyAttestationVerifier against certificate chains built here with BouncyCastle: a
 * self-signed EC root and a leaf signed by it, which may carry a hand-made KeyDescription as its
 * attestation extension. The chain helpers return Base64 strings with the leaf first, which is the
 * form verify and verifySimple take. Each test changes one input and checks the verdict, the
 * parsed fields and the exact error text.
 */
package drabelio.ap.com.toolkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnevio.example.Host;
import drabelio.ap.com.toolkit.utils.TeeKeyAttestationVerifier.BootState;
import drabelio.ap.com.toolkit.utils.TeeKeyAttestationVerifier.SecurityLevel;
import drabelio.ap.com.toolkit.utils.TeeKeyAttestationVerifier.VerificationResult;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeeKeyAttestationVerifierTest {
  /**
   * Milliseconds in a day (24 × 60 × 60 × 1000 = 86,400,000), used to set validity windows.
   */
  private static final long DAY = 86_400_000L;
  private static final KeyPair ROOT = keys();
  private static final KeyPair LEAF = keys();

  private static KeyPair keys() {
    try {
      // The 256-bit EC pair fits the SHA256withECDSA signer in cert; a failure becomes unchecked
      // so the static fields can be initialised from this method.
      KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
      generator.initialize(256);
      return generator.generateKeyPair();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The issuer name and the signing key are passed separately, so a leaf can name the root as
   * issuer yet be signed by another key. Validity starts a day back so the certificate is already
   * valid, only notAfter is chosen by the caller, and every certificate gets serial 1.
   */
  private static byte[] cert(String subject, KeyPair key, String issuer, KeyPair signer, long notAfter,
      ASN1Encodable attestation) throws Exception {
    JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=" + issuer),
        BigInteger.ONE, new Date(System.currentTimeMillis() - DAY), new Date(notAfter), new X500Name("CN=" + subject),
        key.getPublic());
    // The extension is added as non-critical, under the key-attestation OID the verifier looks
    // for, and only when one is given; null gives a plain certificate.
    if (attestation != null) builder.addExtension(new ASN1ObjectIdentifier("1.3.6.1.4.1.11129.2.1.17"), false, attestation);
    return builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(signer.getPrivate())).getEncoded();
  }

  /** A KeyDescription whose teeEnforced list holds the root of trust and the OS patch level. */
  private static ASN1Encodable keyDescription(int securityLevel, boolean locked, int bootState) {
    // RootOfTrust in KeyDescription order: verified boot key, deviceLocked, verifiedBootState,
    // verified boot hash. Going by the assertions, state 0 reads back as VERIFIED and 2 as
    // UNVERIFIED.
    DERSequence rootOfTrust = new DERSequence(new ASN1Encodable[] {
        new DEROctetString(new byte[32]), ASN1Boolean.getInstance(locked), new ASN1Enumerated(bootState),
        new DEROctetString(new byte[32])});
    // Explicit tags 704 and 706 place the root of trust and the OS patch level in teeEnforced;
    // 202401 reads back as "2024-01".
    DERSequence teeEnforced = new DERSequence(new ASN1Encodable[] {
        new DERTaggedObject(true, 704, rootOfTrust), new DERTaggedObject(true, 706, new ASN1Integer(202401))});
    // Fields in order: version 3, attestation security level, keymaster version 4, keymaster
    // security level, challenge "challenge", empty unique id, empty softwareEnforced, then
    // teeEnforced. Levels 0, 1 and 2 read back as SOFTWARE, TRUSTED_ENVIRONMENT and STRONGBOX.
    return new DERSequence(new ASN1Encodable[] {
        new ASN1Integer(3), new ASN1Enumerated(securityLevel), new ASN1Integer(4), new ASN1Enumerated(securityLevel),
        new DEROctetString("challenge".getBytes()), new DEROctetString(new byte[0]), new DERSequence(), teeEnforced});
  }

  private static String[] chain(byte[] leaf) throws Exception {
    // The root is rebuilt on each call, valid for a year and always self-signed with the shared
    // ROOT key, so any leaf signed by ROOT verifies against it.
    byte[] root = cert("root", ROOT, "root", ROOT, System.currentTimeMillis() + 365 * DAY, null);
    return new String[] {Base64.getEncoder().encodeToString(leaf), Base64.getEncoder().encodeToString(root)};
  }

  private static String[] chain(ASN1Encodable attestation, long notAfter) throws Exception {
    return chain(cert("leaf", LEAF, "root", ROOT, notAfter, attestation));
  }

  @Test
  public void teeChainWithAttestationVerifies() throws Throwable {
    String[] chain = chain(keyDescription(1, true, 0), System.currentTimeMillis() + DAY);
    // The call goes through Host.callLibrary by qualified method name with JSON arguments: the
    // chain as a string array and a null challenge, which this test shows still verifies.
    VerificationResult result = (VerificationResult) new Host().callLibrary(
        "drabelio.ap.com.toolkit.utils.TeeKeyAttestationVerifier.verify", "[" + new JSONArray(chain) + ", null]");
    assertTrue(result.toString(), result.verified);
    assertEquals(SecurityLevel.TRUSTED_ENVIRONMENT, result.securityLevel);
    assertEquals(BootState.VERIFIED, result.bootState);
    assertTrue(result.deviceLocked);
    assertEquals("2024-01", result.patchLevel);
    assertEquals(2, result.chainInfo.chainLength);
  }

  @Test
  public void softwareKeyUnlockedDeviceOrUnverifiedBootFail() throws Exception {
    long notAfter = System.currentTimeMillis() + DAY;
    // Each case fails for one changed input: a software security level, an unlocked device, or
    // unverified boot under StrongBox.
    VerificationResult software = TeeKeyAttestationVerifier.verifySimple(chain(keyDescription(0, true, 0), notAfter));
    assertFalse(software.verified);
    assertEquals(SecurityLevel.SOFTWARE, software.securityLevel);
    VerificationResult unlocked = TeeKeyAttestationVerifier.verifySimple(chain(keyDescription(1, false, 0), notAfter));
    assertFalse(unlocked.verified);
    assertFalse(unlocked.deviceLocked);
    VerificationResult unverified = TeeKeyAttestationVerifier.verifySimple(chain(keyDescription(2, true, 2), notAfter));
    assertFalse(unverified.verified);
    assertEquals(SecurityLevel.STRONGBOX, unverified.securityLevel);
    assertEquals(BootState.UNVERIFIED, unverified.bootState);
  }

  @Test
  public void challengeMustMatchTheAttestation() throws Exception {
    String[] chain = chain(keyDescription(1, true, 0), System.currentTimeMillis() + DAY);
    assertTrue(TeeKeyAttestationVerifier.verify(chain, "challenge".getBytes()).verified);
    // Bytes that differ from the attested "challenge" fail with this exact message.
    VerificationResult replayed = TeeKeyAttestationVerifier.verify(chain, "old".getBytes());
    assertFalse(replayed.verified);
    assertEquals("Attestation challenge mismatch", replayed.errorMessage);
  }

  @Test
  public void chainWithoutOrWithMalformedAttestationIsNotVerified() throws Exception {
    VerificationResult plain = TeeKeyAttestationVerifier.verifySimple(chain(null, System.currentTimeMillis() + DAY));
    assertFalse(plain.verified);
    assertEquals(SecurityLevel.UNKNOWN, plain.securityLevel);
    assertEquals("No Attestation Extension found", plain.errorMessage);
    // A certificate that expired one second ago and has no extension reports the expiry, not the
    // missing extension.
    assertEquals("Certificate is expired or not yet valid",
        TeeKeyAttestationVerifier.verifySimple(chain(null, System.currentTimeMillis() - 1000)).errorMessage);
    // The extension holds a bare INTEGER instead of a KeyDescription sequence, and the parse
    // failure surfaces under this prefix.
    VerificationResult malformed = TeeKeyAttestationVerifier.verifySimple(chain(new ASN1Integer(3), System.currentTimeMillis() + DAY));
    assertFalse(malformed.verified);
    assertTrue(malformed.errorMessage, malformed.errorMessage.startsWith("Verification error: Malformed"));
  }

  @Test
  public void brokenSignatureOrShortChainFails() throws Exception {
    byte[] leaf = cert("leaf", LEAF, "root", ROOT, System.currentTimeMillis() + DAY, keyDescription(1, true, 0));
    // The last byte of the DER lies inside the signature value, so flipping one bit keeps the
    // certificate parseable but breaks its signature.
    leaf[leaf.length - 1] ^= 1;
    VerificationResult broken = TeeKeyAttestationVerifier.verifySimple(chain(leaf));
    assertFalse(broken.verified);
    assertEquals("Certificate chain signature verification failed", broken.errorMessage);
    // The leaf names root as its issuer but is signed with LEAF's key, so the root key cannot
    // verify it.
    VerificationResult wrongIssuer = TeeKeyAttestationVerifier.verifySimple(
        chain(cert("leaf", LEAF, "root", LEAF, System.currentTimeMillis() + DAY, null)));
    assertFalse(wrongIssuer.verified);
    // A chain holding only the leaf fails, and so does an empty chain.
    String[] single = {chain(null, System.currentTimeMillis() + DAY)[0]};
    assertFalse(TeeKeyAttestationVerifier.verifySimple(single).verified);
    assertFalse(TeeKeyAttestationVerifier.verifySimple(new String[0]).verified);
  }
}
