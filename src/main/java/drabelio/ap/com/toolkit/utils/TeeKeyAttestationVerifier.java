/*
 * Verifies an Android key attestation certificate chain given as Base64 strings and reports the
 * key's security level, verified-boot state, lock state and OS patch level. verify decodes the
 * certificates in input order and records their details in a ChainInfo. It then checks each
 * certificate's signature against the next certificate's public key. Next it reads the attestation
 * extension of the first (leaf) certificate into one AttestationData, which
 * parseAttestationExtension, parseAuthorizationList and parseRootOfTrust all write into, so an
 * element read later can overwrite a field set earlier. A supplied challenge must match the
 * extension's, and evaluateSecurityStatus turns the collected fields into a VerificationResult;
 * the verifier's methods are static and keep no state between calls.
 */
package drabelio.ap.com.toolkit.utils;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;

/**
 * TEE Key Attestation Verifier
 * 
 * 提供证书链签名验证、Attestation Extension 解析和安全等级评估功能
 * 
 * 验证流程:
 * 1. 证书链签名验证
 * 2. Attestation Extension 存在性检查
 * 3. Extension 字段解析
 * 4. Challenge 校验
 * 5. 安全等级评估
 */
public class TeeKeyAttestationVerifier {
    
    private static final String TAG = "TeeKeyAttestationVerifier";
    
    // Android Attestation Extension OID
    private static final String ATTESTATION_OID = "1.3.6.1.4.1.11129.2.1.17";
    
    // Attestation Extension 字段索引
    private static final int TAG_PURPOSE = 1;
    /**
     * Each of these numbers is compared with the tag number of a tagged entry inside an
     * AuthorizationList by the switch in parseAuthorizationList; a few are also passed to hasTag
     * during top-level parsing.
     */
    private static final int TAG_ALGORITHM = 2;
    private static final int TAG_KEY_SIZE = 3;
    private static final int TAG_DIGEST = 5;
    private static final int TAG_PADDING = 6;
    private static final int TAG_ECCURVE = 10;
    private static final int TAG_EC_PUBLIC_KEY = 11;
    private static final int TAG_RSA_PUBLIC_KEY = 12;
    private static final int TAG_ACTIVE_DATE_TIME = 401;
    private static final int TAG_ORIGINATION_EXPIRE_DATE_TIME = 402;
    private static final int TAG_USAGE_EXPIRE_DATE_TIME = 403;
    private static final int TAG_NO_AUTH_REQUIRED = 503;
    private static final int TAG_USER_AUTH_TYPE = 504;
    private static final int TAG_AUTH_TIMEOUT = 505;
    private static final int TAG_ALLOW_WHILE_ON_BODY = 506;
    private static final int TAG_TRUSTED_USER_PRESENCE_REQUIRED = 507;
    private static final int TAG_TRUSTED_CONFIRMATION_REQUIRED = 508;
    private static final int TAG_UNLOCKED_DEVICE_REQUIRED = 509;
    private static final int TAG_ALL_APPLICATIONS = 600;
    private static final int TAG_APPLICATION_ID = 601;
    private static final int TAG_CREATION_DATE_TIME = 701;
    private static final int TAG_ORIGIN = 702;
    private static final int TAG_ROLLBACK_RESISTANCE = 703;
    private static final int TAG_ROOT_OF_TRUST = 704;
    private static final int TAG_OS_VERSION = 705;
    private static final int TAG_OS_PATCH_LEVEL = 706;
    private static final int TAG_ATTESTATION_APPLICATION_ID = 709;
    private static final int TAG_ATTESTATION_CHALLENGE = 708;
    private static final int TAG_SECURITY_LEVEL = 718;
    private static final int TAG_VENDOR_PATCH_LEVEL = 710;
    private static final int TAG_BOOT_PATCH_LEVEL = 711;
    private static final int TAG_ATTESTATION_SECURITY_LEVEL = 719;
    
    /**
     * 安全等级枚举
     */
    public enum SecurityLevel {
        /**
         * The int value is matched by fromValue against the integer decoded from the extension's
         * security level ENUMERATED. UNKNOWN carries -1, which is also AttestationData's default
         * for an unset level, so a level that was never parsed maps to UNKNOWN.
         */
        UNKNOWN(-1, "Unknown"),
        SOFTWARE(0, "Software"),
        TRUSTED_ENVIRONMENT(1, "TEE"),
        STRONGBOX(2, "StrongBox");
        
        private final int value;
        private final String description;
        
        SecurityLevel(int value, String description) {
            this.value = value;
            this.description = description;
        }
        
        public int getValue() { return value; }
        public String getDescription() { return description; }
        
        /**
         * Linear scan over the constants; any value without a constant, for example 5, yields
         * UNKNOWN rather than an exception.
         */
        public static SecurityLevel fromValue(int value) {
            for (SecurityLevel level : values()) {
                if (level.value == value) return level;
            }
            return UNKNOWN;
        }
    }
    
    /**
     * Boot Verification 状态枚举
     */
    public enum BootState {
        /**
         * The string is what getValue returns and what evaluateSecurityStatus prints in its
         * warnings and summary; that method maps the numeric boot state to these constants with
         * its own switch, not with fromValue.
         */
        UNKNOWN("unknown"),
        VERIFIED("verified"),
        SELF_SIGNED("self_signed"),
        UNVERIFIED("unverified"),
        FAILED("failed");
        
        private final String value;
        
        BootState(String value) {
            this.value = value;
        }
        
        public String getValue() { return value; }
        
        /**
         * Null yields UNKNOWN before the loop; matching ignores case, so "Verified" yields
         * VERIFIED, and any other text yields UNKNOWN.
         */
        public static BootState fromValue(String value) {
            if (value == null) return UNKNOWN;
            for (BootState state : values()) {
                if (state.value.equalsIgnoreCase(value)) return state;
            }
            return UNKNOWN;
        }
    }
    
    /**
     * 验证结果类
     */
    public static class VerificationResult {
        /**
         * verified is true only when evaluateSecurityStatus's three checks all pass or when
         * success is used. errorMessage holds either a failure reason or the warnings collected by
         * evaluateSecurityStatus.
         */
        public final boolean verified;
        public final SecurityLevel securityLevel;
        public final BootState bootState;
        public final boolean deviceLocked;
        public final String patchLevel;
        public final String errorMessage;
        public final ChainInfo chainInfo;
        
        public VerificationResult(boolean verified, SecurityLevel securityLevel,
                                  BootState bootState, boolean deviceLocked,
                                  String patchLevel, String errorMessage, ChainInfo chainInfo) {
            this.verified = verified;
            this.securityLevel = securityLevel;
            this.bootState = bootState;
            this.deviceLocked = deviceLocked;
            this.patchLevel = patchLevel;
            this.errorMessage = errorMessage;
            this.chainInfo = chainInfo;
        }
        
        /**
         * A success result always has a null errorMessage.
         */
        public static VerificationResult success(SecurityLevel securityLevel, BootState bootState,
                                                  boolean deviceLocked, String patchLevel, ChainInfo chainInfo) {
            return new VerificationResult(true, securityLevel, bootState, deviceLocked, patchLevel, null, chainInfo);
        }
        
        /**
         * A failure result carries UNKNOWN level and boot state, an unlocked flag and null patch
         * level and chain info, so callers must check chainInfo for null before reading it.
         */
        public static VerificationResult failure(String errorMessage) {
            return new VerificationResult(false, SecurityLevel.UNKNOWN, BootState.UNKNOWN, false, null, errorMessage, null);
        }
        
        @Override
        public String toString() {
            // A failed result prints only its errorMessage; the other fields are left out because
            // failure() fills them with defaults.
            if (!verified) {
                return "Verification FAILED: " + errorMessage;
            }
            return String.format("Verification PASSED: SecurityLevel=%s, BootState=%s, DeviceLocked=%s, PatchLevel=%s",
                    securityLevel, bootState, deviceLocked, patchLevel);
        }
    }
    
    /**
     * 证书链信息
     */
    public static class ChainInfo {
        /**
         * The arrays run in parallel, indexed by position in the input chain: index 0 is the leaf
         * and the last index is the final certificate given. buildChainInfo sets chainLength to
         * the array length.
         */
        public final int chainLength;
        public final String[] subjectDNs;
        public final String[] issuerDNs;
        public final BigInteger[] serialNumbers;
        public final Date[] notBeforeDates;
        public final Date[] notAfterDates;
        /**
         * Set from comparing subject and issuer names only, not from checking a signature.
         */
        public final boolean[] isSelfSigned;
        /**
         * Null when built by buildChainInfo; evaluateSecurityStatus supplies a one-line summary of
         * the parsed attestation here.
         */
        public final String attestationInfo;
        
        public ChainInfo(int chainLength, String[] subjectDNs, String[] issuerDNs,
                         BigInteger[] serialNumbers, Date[] notBeforeDates, Date[] notAfterDates,
                         boolean[] isSelfSigned, String attestationInfo) {
            this.chainLength = chainLength;
            this.subjectDNs = subjectDNs;
            this.issuerDNs = issuerDNs;
            this.serialNumbers = serialNumbers;
            this.notBeforeDates = notBeforeDates;
            this.notAfterDates = notAfterDates;
            this.isSelfSigned = isSelfSigned;
            this.attestationInfo = attestationInfo;
        }
        
        /**
         * The loop runs to chainLength and reads three arrays, so each must hold at least
         * chainLength entries. Serial numbers and dates are not printed, and the attestation line
         * appears only when attestationInfo is non-null.
         */
        public String toSummary() {
            StringBuilder sb = new StringBuilder();
            sb.append("Certificate Chain (").append(chainLength).append(" certificates):\n");
            for (int i = 0; i < chainLength; i++) {
                sb.append(String.format("  [%d] %s\n", i, subjectDNs[i]));
                sb.append(String.format("      Issuer: %s\n", issuerDNs[i]));
                sb.append(String.format("      Self-signed: %s\n", isSelfSigned[i]));
            }
            if (attestationInfo != null) {
                sb.append("  Attestation Extension: ").append(attestationInfo).append("\n");
            }
            return sb.toString();
        }
    }
    
    /**
     * 验证 TEE 密钥证书链
     * 
     * @param certificateChain 证书链（Base64 编码，每个证书一项）
     * @param challenge 可选的 challenge 字节数组，用于验证 attestation challenge
     * @return 验证结果
     */
    public static VerificationResult verify(String[] certificateChain, byte[] challenge) {
        // Null or empty input fails before any decoding or logging.
        if (certificateChain == null || certificateChain.length == 0) {
            return VerificationResult.failure("Certificate chain is empty");
        }
        
        Log.d(TAG, "Starting verification with " + certificateChain.length + " certificates");
        
        try {
            // 解码并解析证书链
            List<X509Certificate> certs = new ArrayList<>();
            for (int i = 0; i < certificateChain.length; i++) {
                // NO_WRAP is passed as the decode flag. Malformed Base64 makes decode throw
                // IllegalArgumentException, which the outer catch turns into a failure result.
                byte[] certBytes = Base64.decode(certificateChain[i], Base64.NO_WRAP);
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                // Each entry must hold exactly one DER certificate. A parse error throws
                // CertificateException into the outer catch. The list keeps input order, so certs
                // index i equals certificateChain index i.
                X509Certificate cert = (X509Certificate) factory.generateCertificate(
                    new ByteArrayInputStream(certBytes));
                certs.add(cert);
                Log.d(TAG, "Parsed certificate[" + i + "]: " + cert.getSubjectX500Principal().getName());
            }
            
            // 构建证书链信息
            ChainInfo chainInfo = buildChainInfo(certs);
            
            // 验证证书链签名（不验证时间有效性）
            if (!verifyCertificateChain(certs)) {
                // The ChainInfo built just above is discarded on this path; a signature failure
                // carries no chain details.
                return VerificationResult.failure("Certificate chain signature verification failed");
            }
            
            // 解析 Attestation Extension
            X509Certificate leafCert = certs.get(0);
            // Only the leaf, index 0, is searched for the extension. A malformed extension throws
            // IllegalArgumentException here, so the result becomes "Verification error: Malformed
            // Attestation Extension".
            AttestationData attestationData = parseAttestationExtension(leafCert);
            
            // Null means the extension is absent or its outer value is not an OCTET STRING.
            // verifyBasic never returns verified=true, so such a chain can at best yield an
            // unverified result that still carries its ChainInfo.
            if (attestationData == null) {
                Log.w(TAG, "No Attestation Extension found, using basic verification");
                return verifyBasic(certs.get(0), challenge, chainInfo);
            }
            
            // 验证 Challenge (如果提供)
            if (challenge != null && !verifyChallenge(challenge, attestationData.challenge)) {
                // Reached when a challenge was supplied and differs from the extension's. An
                // expected challenge with no parsed challenge also lands here, because
                // verifyChallenge returns false when exactly one side is null. With a null
                // challenge argument the comparison is skipped.
                Log.w(TAG, "Challenge verification failed");
                return VerificationResult.failure("Attestation challenge mismatch");
            }
            
            // 评估安全状态
            return evaluateSecurityStatus(attestationData, chainInfo);
            
        } catch (Exception e) {
            Log.e(TAG, "Verification error", e);
            // Any exception in decoding, parsing or evaluation ends here. If the exception has no
            // message the text reads "Verification error: null".
            return VerificationResult.failure("Verification error: " + e.getMessage());
        }
    }
    
    /**
     * 简化验证（无 challenge）
     */
    public static VerificationResult verifySimple(String[] certificateChain) {
        // Passing null skips the challenge comparison; every other step is the same as verify.
        return verify(certificateChain, null);
    }
    
    /**
     * 基本验证 - 检查叶子证书有效期
     */
    private static VerificationResult verifyBasic(X509Certificate leafCert, byte[] challenge, 
            ChainInfo chainInfo) throws Exception {
        
        // Only the leaf's validity window is tested, against the device clock at call time. Either
        // bound failing returns a failure without chain info.
        Date now = new Date();
        if (now.before(leafCert.getNotBefore()) || now.after(leafCert.getNotAfter())) {
            return VerificationResult.failure("Certificate is expired or not yet valid");
        }
        
        // 检查证书链长度
        if (chainInfo.chainLength < 3) {
            // A chain shorter than three certificates is only logged; it does not change the
            // result.
            Log.w(TAG, "Short certificate chain: " + chainInfo.chainLength);
        }
        
        // Even with a currently valid leaf the result is unverified, but unlike failure() it keeps
        // chainInfo so callers can still inspect the certificates.
        return new VerificationResult(
            false,
            SecurityLevel.UNKNOWN,
            BootState.UNKNOWN,
            false,
            null,
            "No Attestation Extension found",
            chainInfo
        );
    }
    
    /**
     * 验证证书链签名
     * 注意：不验证证书有效期
     */
    private static boolean verifyCertificateChain(List<X509Certificate> certs) {
        // At least two certificates are required, so a lone self-signed certificate makes verify
        // fail.
        if (certs.size() < 2) {
            Log.w(TAG, "Certificate chain too short: " + certs.size());
            return false;
        }
        
        try {
            // 验证链中每个证书的签名
            for (int i = 0; i < certs.size() - 1; i++) {
                // Pairs each certificate with the one after it: for three certificates, 0 is
                // checked with 1's key and 1 with 2's key. The input must therefore run from leaf
                // to root.
                X509Certificate cert = certs.get(i);
                X509Certificate issuerCert = certs.get(i + 1);
                
                try {
                    // verify throws on a signature mismatch or unsupported algorithm. The first
                    // exception returns false at once, and later pairs are not checked.
                    cert.verify(issuerCert.getPublicKey());
                    Log.d(TAG, "Certificate[" + i + "] verified by [" + (i + 1) + "]");
                } catch (Exception e) {
                    Log.e(TAG, "Certificate[" + i + "] verification failed: " + e.getMessage());
                    return false;
                }
            }
            
            // 验证根证书（自签名），失败时仅记录警告
            X509Certificate rootCert = certs.get(certs.size() - 1);
            try {
                // The last certificate is checked against its own key, but a failure is only
                // logged and the method still returns true.
                rootCert.verify(rootCert.getPublicKey());
                Log.d(TAG, "Root certificate is self-signed");
            } catch (Exception e) {
                Log.w(TAG, "Root certificate may not be self-signed");
            }
            
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Certificate chain verification error", e);
            return false;
        }
    }
    
    /**
     * 验证 Challenge
     */
    private static boolean verifyChallenge(byte[] expectedChallenge, byte[] actualChallenge) {
        if (expectedChallenge == null || actualChallenge == null) {
            // Both null gives true; exactly one null gives false.
            return expectedChallenge == actualChallenge;
        }
        // MessageDigest.isEqual compares the full contents and returns false for arrays of
        // different length.
        return MessageDigest.isEqual(expectedChallenge, actualChallenge);
    }
    
    /**
     * 构建证书链信息
     */
    private static ChainInfo buildChainInfo(List<X509Certificate> certs) {
        // Reads names, serials and validity dates from each certificate without checking any of
        // them.
        int size = certs.size();
        String[] subjectDNs = new String[size];
        String[] issuerDNs = new String[size];
        BigInteger[] serialNumbers = new BigInteger[size];
        Date[] notBeforeDates = new Date[size];
        Date[] notAfterDates = new Date[size];
        boolean[] isSelfSigned = new boolean[size];
        
        for (int i = 0; i < size; i++) {
            X509Certificate cert = certs.get(i);
            subjectDNs[i] = cert.getSubjectX500Principal().getName();
            issuerDNs[i] = cert.getIssuerX500Principal().getName();
            serialNumbers[i] = cert.getSerialNumber();
            notBeforeDates[i] = cert.getNotBefore();
            notAfterDates[i] = cert.getNotAfter();
            // Example: a certificate whose subject and issuer names are equal is marked true here
            // even if its signature was never checked.
            isSelfSigned[i] = cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal());
        }
        
        // attestationInfo starts null; only evaluateSecurityStatus builds a copy with it filled.
        return new ChainInfo(size, subjectDNs, issuerDNs, serialNumbers,
                           notBeforeDates, notAfterDates, isSelfSigned, null);
    }
    
    /**
     * 解析 Attestation Extension
     */
    private static AttestationData parseAttestationExtension(X509Certificate cert) {
        try {
            // getExtensionValue returns the extension content still wrapped in a DER OCTET STRING,
            // which is why two decode steps follow.
            byte[] extensionValue = cert.getExtensionValue(ATTESTATION_OID);
            if (extensionValue == null) {
                Log.w(TAG, "No Attestation Extension found in certificate");
                return null;
            }
            
            Log.d(TAG, "Attestation Extension found, length: " + extensionValue.length);
            
            // 解析 ASN.1 结构
            ASN1Primitive primitive = decodeASN1(extensionValue);
            // The first decode must yield that wrapping OCTET STRING; anything else returns null,
            // which verify treats as an absent extension.
            if (!(primitive instanceof ASN1OctetString)) {
                Log.e(TAG, "Expected OCTET STRING for extension value");
                return null;
            }
            
            ASN1OctetString octetString = (ASN1OctetString) primitive;
            byte[] sequenceBytes = octetString.getOctets();
            // The unwrapped bytes must decode to a SEQUENCE; otherwise the cast or the size call
            // throws and the catch below rethrows it as IllegalArgumentException.
            ASN1Sequence sequence = (ASN1Sequence) decodeASN1(sequenceBytes);
            
            // Starts with -1 and false defaults, which evaluateSecurityStatus reads as unset.
            AttestationData data = new AttestationData();
            
            // 首先收集所有的顶级普通字段
            for (int i = 0; i < sequence.size(); i++) {
                // Each element is dispatched first by ASN.1 type and then by its position i. For
                // example, an INTEGER at 0 is the version, at 7 the OS version and at 8 the OS
                // patch level. An INTEGER at another position is read but stored nowhere.
                ASN1Encodable element = sequence.getObjectAt(i);
                
                if (element instanceof ASN1Integer) {
                    ASN1Integer intValue = (ASN1Integer) element;
                    BigInteger bigInt = intValue.getValue();
                    
                    // 根据位置确定字段类型
                    if (i == 0) {
                        data.version = bigInt.intValue();
                        Log.d(TAG, "Parsed version: " + data.version);
                    } else if (i == 7 || hasTag(sequence, i, TAG_OS_VERSION)) {
                        // The integer packs major, minor and patch in two decimal digits each:
                        // 130205 gives 13, (1302 % 100) = 2 and 5, so "13.2.5".
                        int osVersion = bigInt.intValue();
                        data.osVersion = osVersion / 10000;
                        data.osVersionMinor = (osVersion / 100) % 100;
                        data.osVersionPatch = osVersion % 100;
                        data.osVersionStr = data.osVersion + "." + data.osVersionMinor + "." + data.osVersionPatch;
                        Log.d(TAG, "Parsed osVersion: " + data.osVersionStr);
                    } else if (i == 8 || hasTag(sequence, i, TAG_OS_PATCH_LEVEL)) {
                        // Everything above the last two digits becomes the first part, and the
                        // last two digits are zero-padded: 12345 gives "123-45" and 12305 gives
                        // "123-05".
                        data.osPatchLevel = String.format("%d-%02d", bigInt.intValue() / 100, bigInt.intValue() % 100);
                        Log.d(TAG, "Parsed osPatchLevel: " + data.osPatchLevel);
                    } else if (hasTag(sequence, i, TAG_VENDOR_PATCH_LEVEL)) {
                        data.vendorPatchLevel = String.format("%d-%02d", bigInt.intValue() / 100, bigInt.intValue() % 100);
                        Log.d(TAG, "Parsed vendorPatchLevel: " + data.vendorPatchLevel);
                    } else if (hasTag(sequence, i, TAG_BOOT_PATCH_LEVEL)) {
                        data.bootPatchLevel = String.format("%d-%02d", bigInt.intValue() / 100, bigInt.intValue() % 100);
                        Log.d(TAG, "Parsed bootPatchLevel: " + data.bootPatchLevel);
                    }
                    
                } else if (element instanceof ASN1Enumerated) {
                    ASN1Enumerated enumerated = (ASN1Enumerated) element;
                    int value = enumerated.getValue().intValue();
                    
                    // The raw number is stored; the mapping to SecurityLevel happens only in
                    // evaluateSecurityStatus.
                    if (i == 1) {
                        // securityLevel (第二个字段)
                        data.securityLevel = value;
                        Log.d(TAG, "Parsed securityLevel: " + data.securityLevel + " -> " +
                            SecurityLevel.fromValue(value).getDescription());
                    } else if (i == 10 || hasTag(sequence, i, -1)) {
                        // verifiedBootState
                        data.verifiedBootState = value;
                        // An ENUMERATED at 10 becomes the main boot state. evaluateSecurityStatus
                        // uses the RootOfTrust copy only while this value stays -1.
                        Log.d(TAG, "Parsed verifiedBootState: " + data.verifiedBootState);
                    } else if (hasTag(sequence, i, -2)) {
                        // attestationSecurityLevel
                        data.attestationSecurityLevel = value;
                        Log.d(TAG, "Parsed attestationSecurityLevel: " + data.attestationSecurityLevel);
                    }
                    
                } else if (element instanceof ASN1Sequence) {
                    // A 2 to 4 element sequence starting with an OCTET STRING is treated as
                    // RootOfTrust; every other sequence is parsed as an AuthorizationList with its
                    // position. A RootOfTrust found here is parsed with false, so it fills only
                    // the rootOfTrust fields and not deviceLocked or verifiedBootState.
                    ASN1Sequence innerSeq = (ASN1Sequence) element;
                    
                    // 检查是否为 RootOfTrust (特点是第一个元素是 OCTET STRING verifiedBootKey)
                    if (isRootOfTrust(innerSeq)) {
                        parseRootOfTrust(innerSeq, data, false);
                        Log.d(TAG, "Parsed RootOfTrust (top-level)");
                    } else {
                        // AuthorizationList
                        parseAuthorizationList(innerSeq, data, i);
                        Log.d(TAG, "Parsed AuthorizationList at index " + i);
                    }
                    
                } else if (element instanceof ASN1Boolean) {
                    ASN1Boolean boolValue = (ASN1Boolean) element;
                    
                    // Only a BOOLEAN at position 9 sets the main lock flag; other top-level
                    // booleans are not stored.
                    if (i == 9) {
                        data.deviceLocked = boolValue.isTrue();
                        Log.d(TAG, "Parsed deviceLocked: " + data.deviceLocked);
                    } else if (hasTag(sequence, i, -3)) {
                        data.individualAttestation = boolValue.isTrue();
                        Log.d(TAG, "Parsed individualAttestation: " + data.individualAttestation);
                    }
                    
                } else if (element instanceof DEROctetString) {
                    // An OCTET STRING at position 4 is the challenge. Elements are processed in
                    // order, so a challenge tag in a later AuthorizationList overwrites it.
                    DEROctetString derOctet = (DEROctetString) element;
                    byte[] octetBytes = derOctet.getOctets();
                    
                    if (i == 4) {  // challenge
                        data.challenge = octetBytes;
                        Log.d(TAG, "Parsed attestationChallenge: " + bytesToHex(octetBytes));
                    } else if (hasTag(sequence, i, TAG_APPLICATION_ID)) {
                        data.applicationId = bytesToHex(octetBytes);
                        Log.d(TAG, "Parsed applicationId: " + data.applicationId);
                    }
                }
            }
            
            // Uses AttestationData.toString, which prints the raw numbers alongside the security
            // level's description.
            Log.d(TAG, "Parsed Attestation Data: " + data);
            return data;
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse Attestation Extension", e);
            // Any parsing exception, including a bad cast, becomes IllegalArgumentException with
            // the cause kept, and verify turns it into a failure result.
            throw new IllegalArgumentException("Malformed Attestation Extension", e);
        }
    }
    
    /**
     * 解码 ASN.1 数据
     */
    private static ASN1Primitive decodeASN1(byte[] data) throws IOException {
        // Reads only the first object and closes the stream; any bytes after that object are
        // ignored.
        try (ASN1InputStream asn1Is = new ASN1InputStream(data)) {
            return asn1Is.readObject();
        }
    }
    
    /**
     * 检查序列是否为 RootOfTrust
     */
    private static boolean isRootOfTrust(ASN1Sequence seq) {
        // Example: a five-element sequence, or one whose first element is a tagged object, is
        // rejected and handled as an AuthorizationList instead.
        if (seq.size() < 2 || seq.size() > 4) {
            return false;
        }
        // RootOfTrust 第一个元素是 OCTET STRING (verifiedBootKey)
        if (!(seq.getObjectAt(0) instanceof ASN1OctetString)) {
            return false;
        }
        return true;
    }
    
    /**
     * 解析 RootOfTrust
     * @param seq RootOfTrust 序列
     * @param data 解析结果存储
     * @param isTeeEnforced 是否在 teeEnforced 中解析
     */
    private static void parseRootOfTrust(ASN1Sequence seq, AttestationData data, boolean isTeeEnforced) {
        try {
            Log.d(TAG, "  Parsing RootOfTrust (tee=" + isTeeEnforced + ", size=" + seq.size() + ")");
            // Fields are chosen by element type, not position, so each BOOLEAN or ENUMERATED
            // overwrites the previous one.
            for (int i = 0; i < seq.size(); i++) {
                ASN1Encodable element = seq.getObjectAt(i);
                Log.d(TAG, "    RootOfTrust element[" + i + "]: " + element.getClass().getSimpleName());
                
                if (element instanceof ASN1OctetString) {
                    ASN1OctetString octetStr = (ASN1OctetString) element;
                    byte[] value = octetStr.getOctets();
                    Log.d(TAG, "    verifiedBootKey/Hash: " + bytesToHex(value));
                    // The first OCTET STRING ever stored becomes the boot key, and every later one
                    // the hash, the last of them winning. Because the key persists in data, a
                    // second RootOfTrust sends even its first OCTET STRING to the hash field.
                    if (data.verifiedBootKey == null) {
                        data.verifiedBootKey = bytesToHex(value);
                    } else {
                        data.verifiedBootHash = bytesToHex(value);
                    }
                    
                } else if (element instanceof ASN1Boolean) {
                    ASN1Boolean boolValue = (ASN1Boolean) element;
                    boolean value = boolValue.isTrue();
                    Log.d(TAG, "    deviceLocked: " + value);
                    // The rootOfTrust copy is always written. The main lock flag is written only
                    // for the list at position 7.
                    data.rootOfTrustDeviceLocked = value;
                    if (isTeeEnforced) {
                        data.deviceLocked = value;
                    }
                    
                } else if (element instanceof ASN1Enumerated) {
                    ASN1Enumerated enumerated = (ASN1Enumerated) element;
                    int value = enumerated.getValue().intValue();
                    Log.d(TAG, "    verifiedBootState: " + value);
                    data.rootOfTrustBootState = value;
                    if (isTeeEnforced) {
                        data.verifiedBootState = value;
                    }
                }
            }
        } catch (Exception e) {
            // The exception is logged and swallowed; fields written before it stay in data, and
            // parsing of the outer sequence continues.
            Log.e(TAG, "Failed to parse RootOfTrust", e);
        }
    }
    
    /**
     * 解析 AuthorizationList
     * @param seq AuthorizationList 序列
     * @param data 解析结果存储
     * @param index 在父序列中的索引 (7=teeEnforced)
     */
    private static void parseAuthorizationList(ASN1Sequence seq, AttestationData data, int index) {
        try {
            // Only the list at parent position 7 counts as the enforced list. A list at, say,
            // position 6 is read with the same tags, but its RootOfTrust leaves deviceLocked and
            // verifiedBootState untouched.
            boolean isTeeEnforced = (index == 7);
            Log.d(TAG, "Parsing AuthorizationList (index=" + index + ", isTee=" + isTeeEnforced + ")");
            for (int i = 0; i < seq.size(); i++) {
                ASN1Encodable element = seq.getObjectAt(i);
                
                // Untagged elements are skipped without a log entry.
                if (element instanceof ASN1TaggedObject) {
                    ASN1TaggedObject taggedObj = (ASN1TaggedObject) element;
                    // The tag number selects the case, and the base object is the value inside the
                    // tag. Each case checks that value's type, so a tag holding an unexpected type
                    // is ignored.
                    int tag = taggedObj.getTagNo();
                    ASN1Object obj = taggedObj.getBaseObject();
                    
                    Log.d(TAG, "  Tag " + tag + " in list " + index);
                    
                    switch (tag) {
                        // Recognised key-property tags that carry nothing this verifier reports;
                        // they are skipped without logging.
                        case TAG_PURPOSE:
                        case TAG_ALGORITHM:
                        case TAG_KEY_SIZE:
                        case TAG_DIGEST:
                        case TAG_PADDING:
                        case TAG_ECCURVE:
                        case TAG_ALL_APPLICATIONS:
                            // 这些字段不解析，跳过
                            break;
                        case TAG_APPLICATION_ID:
                            if (obj instanceof ASN1OctetString) {
                                data.applicationId = bytesToHex(((ASN1OctetString) obj).getOctets());
                            }
                            break;
                        case TAG_CREATION_DATE_TIME:
                            if (obj instanceof ASN1Integer) {
                                // Stored as a long; no shown code reads it afterwards.
                                data.creationDateTime = ((ASN1Integer) obj).getValue().longValue();
                            }
                            break;
                        case TAG_OS_VERSION:
                            if (obj instanceof ASN1Integer) {
                                // Same decimal split as the positional branch. Whichever of the
                                // two runs later decides the stored version.
                                int osVersion = ((ASN1Integer) obj).getValue().intValue();
                                data.osVersion = osVersion / 10000;
                                data.osVersionMinor = (osVersion / 100) % 100;
                                data.osVersionPatch = osVersion % 100;
                                data.osVersionStr = data.osVersion + "." + data.osVersionMinor + "." + data.osVersionPatch;
                            }
                            break;
                        case TAG_OS_PATCH_LEVEL:
                            if (obj instanceof ASN1Integer) {
                                int patch = ((ASN1Integer) obj).getValue().intValue();
                                // Same year-style split as the positional patch level: 12345 gives
                                // "123-45".
                                data.osPatchLevel = String.format("%d-%02d", patch / 100, patch % 100);
                            }
                            break;
                        case TAG_VENDOR_PATCH_LEVEL:
                            if (obj instanceof ASN1Integer) {
                                int vendorPatch = ((ASN1Integer) obj).getValue().intValue();
                                data.vendorPatchLevel = String.format("%d-%02d", vendorPatch / 100, vendorPatch % 100);
                            }
                            break;
                        case TAG_BOOT_PATCH_LEVEL:
                            if (obj instanceof ASN1Integer) {
                                int bootPatch = ((ASN1Integer) obj).getValue().intValue();
                                data.bootPatchLevel = String.format("%d-%02d", bootPatch / 100, bootPatch % 100);
                            }
                            break;
                        case TAG_SECURITY_LEVEL:
                            // 在 AuthorizationList 内部作为 TaggedObject 出现
                            if (obj instanceof ASN1Enumerated) {
                                // Overwrites any level read from top-level position 1 when this
                                // list comes later in the sequence.
                                data.securityLevel = ((ASN1Enumerated) obj).getValue().intValue();
                                Log.d(TAG, "  Found securityLevel in AuthorizationList: " + data.securityLevel);
                            }
                            break;
                        case TAG_ATTESTATION_SECURITY_LEVEL:
                            if (obj instanceof ASN1Enumerated) {
                                data.attestationSecurityLevel = ((ASN1Enumerated) obj).getValue().intValue();
                                Log.d(TAG, "  Found attestationSecurityLevel in AuthorizationList: " + data.attestationSecurityLevel);
                            }
                            break;
                        case TAG_ATTESTATION_CHALLENGE:
                            if (obj instanceof ASN1OctetString) {
                                // Overwrites the positional challenge, so verifyChallenge compares
                                // against whichever was read last.
                                data.challenge = ((ASN1OctetString) obj).getOctets();
                                Log.d(TAG, "  Found challenge in AuthorizationList");
                            }
                            break;
                        case TAG_ROOT_OF_TRUST:
                            if (obj instanceof ASN1Sequence) {
                                // Passes the enforced flag through, so only a RootOfTrust inside
                                // the position-7 list can set the main lock and boot fields.
                                parseRootOfTrust((ASN1Sequence) obj, data, isTeeEnforced);
                            }
                            break;
                        // Known tags deliberately ignored, listed so that they do not reach the
                        // default log line.
                        case TAG_NO_AUTH_REQUIRED:
                        case TAG_USER_AUTH_TYPE:
                        case TAG_AUTH_TIMEOUT:
                        case TAG_ALLOW_WHILE_ON_BODY:
                        case TAG_TRUSTED_USER_PRESENCE_REQUIRED:
                        case TAG_TRUSTED_CONFIRMATION_REQUIRED:
                        case TAG_UNLOCKED_DEVICE_REQUIRED:
                        case TAG_ORIGIN:
                        case TAG_ROLLBACK_RESISTANCE:
                        case TAG_ATTESTATION_APPLICATION_ID:
                            break;
                        default:
                            // Unlisted tags are logged and skipped; they never cause a failure.
                            Log.d(TAG, "Unknown AuthorizationList tag: " + tag);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // The exception is swallowed, so entries parsed before it remain in data.
            Log.e(TAG, "Failed to parse AuthorizationList", e);
        }
    }
    
    /**
     * 检查元素是否有特定标签
     * 始终返回 false，字段仅按位置识别
     */
    private static boolean hasTag(ASN1Sequence seq, int index, int tag) {
        if (index >= 0) {
            seq.size();
        }
        return false;
    }
    
    /**
     * 评估安全状态
     */
    private static VerificationResult evaluateSecurityStatus(AttestationData data, ChainInfo chainInfo) {
        // 确定安全等级
        SecurityLevel securityLevel = SecurityLevel.fromValue(data.securityLevel);
        
        // 确定 boot 状态 - 未设置时回退到 RootOfTrust 中的值
        int bootState = data.verifiedBootState;
        // The RootOfTrust copy is used only when the main value is unset. Example: main -1 and
        // RootOfTrust 0 gives 0, which maps to VERIFIED.
        if (bootState < 0 && data.rootOfTrustBootState >= 0) {
            bootState = data.rootOfTrustBootState;
        }
        
        BootState bootStateEnum = BootState.UNKNOWN;
        // Values 0 to 3 map to the four named states; -1 or any larger number stays UNKNOWN.
        switch (bootState) {
            case 0:
                bootStateEnum = BootState.VERIFIED;
                break;
            case 1:
                bootStateEnum = BootState.SELF_SIGNED;
                break;
            case 2:
                bootStateEnum = BootState.UNVERIFIED;
                break;
            case 3:
                bootStateEnum = BootState.FAILED;
                break;
        }
        
        // 确定设备锁定状态 - 未锁定时回退到 RootOfTrust 中的值
        boolean deviceLocked = data.deviceLocked;
        // This acts as a logical OR of the two flags: false and true yields true, and a true main
        // flag is never cleared.
        if (!deviceLocked && data.rootOfTrustDeviceLocked) {
            deviceLocked = data.rootOfTrustDeviceLocked;
        }
        
        // 构建 ChainInfo 包含 Attestation 信息
        String bootStateStr = bootStateEnum.getValue();
        // osPatchLevel may still be null here, in which case the summary prints "null".
        String attestationInfoStr = String.format("SecurityLevel=%s, BootState=%s, DeviceLocked=%s, PatchLevel=%s",
            securityLevel.getDescription(), bootStateStr, deviceLocked, data.osPatchLevel);
        
        // The copy shares the original array objects and only adds the summary string.
        ChainInfo enhancedChainInfo = new ChainInfo(
            chainInfo.chainLength, chainInfo.subjectDNs, chainInfo.issuerDNs,
            chainInfo.serialNumbers, chainInfo.notBeforeDates, chainInfo.notAfterDates,
            chainInfo.isSelfSigned, attestationInfoStr);
        
        Log.d(TAG, "Evaluating security status: securityLevel=" + data.securityLevel + 
            ", bootState=" + bootState + ", deviceLocked=" + deviceLocked);
        
        // 构建警告消息
        StringBuilder warnings = new StringBuilder();
        boolean verified = true;
        
        // Only SOFTWARE is penalised; UNKNOWN, TEE and StrongBox all pass this test.
        if (securityLevel == SecurityLevel.SOFTWARE) {
            warnings.append("Software-only key. ");
        }
        
        // An UNKNOWN boot state also warns, because only VERIFIED is accepted.
        if (bootStateEnum != BootState.VERIFIED) {
            warnings.append("Boot state not verified: ").append(bootStateEnum.getValue()).append(". ");
        }
        
        if (!deviceLocked) {
            warnings.append("Device is unlocked. ");
        }
        
        // 只有当所有关键检查都通过时才标记为 verified
        if (securityLevel == SecurityLevel.SOFTWARE || bootStateEnum != BootState.VERIFIED || !deviceLocked) {
            // The same three conditions add warnings, so errorMessage is null exactly when
            // verified is true. Example: level 0, boot state 2 and unlocked gives "Software-only
            // key. Boot state not verified: unverified. Device is unlocked. ".
            verified = false;
        }
        
        if (warnings.length() > 0) {
            Log.w(TAG, "Verification warnings: " + warnings.toString());
        }
        
        // patchLevel carries only the OS patch level; vendor and boot patch levels are not copied
        // into the result.
        return new VerificationResult(
            verified,
            securityLevel,
            bootStateEnum,
            deviceLocked,
            data.osPatchLevel,
            warnings.length() > 0 ? warnings.toString() : null,
            enhancedChainInfo
        );
    }
    
    // ==================== 内部类 ====================
    
    private static class AttestationData {
        /**
         * Ints default to -1 and flags to false, meaning "not seen", so the fallbacks in
         * evaluateSecurityStatus can tell a missing value from a parsed one.
         */
        int version = -1;
        int securityLevel = -1;
        int attestationSecurityLevel = -1;
        byte[] challenge;
        String applicationId;
        String osVersionStr;
        String osPatchLevel;
        String vendorPatchLevel;
        String bootPatchLevel;
        
        // RootOfTrust
        String verifiedBootKey;
        String verifiedBootHash;
        /**
         * Filled from any RootOfTrust regardless of position, and used by evaluateSecurityStatus
         * only as a fallback for the main fields.
         */
        boolean rootOfTrustDeviceLocked = false;
        int rootOfTrustBootState = -1;
        
        // 顶层字段
        int verifiedBootState = -1;
        /**
         * Stays false unless a BOOLEAN at top-level position 9 or the enforced RootOfTrust sets
         * it, so a missing value counts as unlocked.
         */
        boolean deviceLocked = false;
        int osVersion = -1;
        int osVersionMinor = -1;
        int osVersionPatch = -1;
        
        // 其他字段（保留但未使用）
        long creationDateTime = -1;
        /**
         * Set only through the top-level hasTag branch.
         */
        boolean individualAttestation = false;
        
        @Override
        public String toString() {
            // securityLevel is printed both as a number and as its SecurityLevel description; -1
            // shows as Unknown.
            return String.format("AttestationData{version=%d, securityLevel=%d (%s), " +
                    "attestationSecurityLevel=%d, bootState=%d, deviceLocked=%s, " +
                    "osVersion=%s, patchLevel=%s, vendorPatchLevel=%s, bootPatchLevel=%s}",
                    version, securityLevel, SecurityLevel.fromValue(securityLevel).getDescription(),
                    attestationSecurityLevel, verifiedBootState, deviceLocked,
                    osVersionStr, osPatchLevel, vendorPatchLevel, bootPatchLevel);
        }
    }
    
    /**
     * 获取字节数组的十六进制表示
     */
    private static String bytesToHex(byte[] bytes) {
        // Null yields null and an empty array yields an empty string.
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatting a Byte with %02x gives its unsigned two-digit form, so {0x0a, -1} becomes
            // "0aff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
