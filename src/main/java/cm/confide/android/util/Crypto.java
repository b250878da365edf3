/*
 * Encrypts message content with AES-128-CBC and PKCS7 padding, and wraps content keys for each
 * recipient installation with keys on the prime256v1 curve. The current user's EC key pair is
 * stored in shared preferences and kept in a static in-memory cache that every key-using method
 * reads. encryptForThread picks between a wrapped-key payload and a bare initial-key payload.
 * EncryptedPayload encrypts data and builds the send bundle. decryptTextContent and
 * decryptWithMessageKeys reverse this from a message's stored fields. Each 32-byte symmetric key
 * is split into a 16-byte IV followed by a 16-byte AES key.
 */
package cm.confide.android.util;

import android.content.SharedPreferences;

import cm.confide.android.App;
import cm.confide.android.model.Installation;
import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.ThreadParticipant;
import cm.confide.android.model.User;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.common.collect.ArrayListMultimap;
import o.ByteEncoding;
import o.Database;
import o.InstallationQuery;
import com.google.common.collect.Multimap;
import o.Queries;
import o.SecureRandomSetup;

import common.MessageKeys;

import org.spongycastle.asn1.x9.X962NamedCurves;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.engines.AESFastEngine;
import org.spongycastle.crypto.generators.ECKeyPairGenerator;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECKeyGenerationParameters;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.BigIntegers;

public final class Crypto {
  /** The send format of messages whose key is wrapped for each recipient installation. */
  static final int FORMAT_VERSION = 1;
  /**
   * keyCodec handles stored keys and public-key text; messageCodec handles encrypted content,
   * initial keys and wrapped keys.
   */
  private static final ByteEncoding.Standard keyCodec = ByteEncoding.forKeys();
  private static final ByteEncoding.Standard messageCodec = ByteEncoding.forMessages();

  public static ByteEncoding.Standard getKeyCodec() {
    return keyCodec;
  }

  public static ByteEncoding.Standard getMessageCodec() {
    return messageCodec;
  }

  /**
   * Fills the whole array in place from the same SecureRandom used for keys and IVs.
   */
  public static void fillRandom(byte[] data) {
    secureRandom.nextBytes(data);
  }

  /**
   * Holds the native key agreement; the library loads when this class is first initialized, that
   * is on the first deriveSharedSecret call.
   */
  static class openssl {
    static {
      try {
        System.loadLibrary("jnicrypto");
      } catch (UnsatisfiedLinkError e) {
        // One process, several class loaders (the test host's sandboxes): each loads its own copy.
        loadCopy(e);
      }
    }

    /**
     * Scans each java.library.path entry for the platform file name, copies the first match to a
     * new temp file and loads that copy. If no entry has the file, or the copy fails, the original
     * link error is rethrown.
     */
    private static void loadCopy(UnsatisfiedLinkError error) {
      String name = System.mapLibraryName("jnicrypto");
      // String.valueOf turns a missing property into text instead of throwing on split.
      for (String dir : String.valueOf(System.getProperty("java.library.path")).split(java.io.File.pathSeparator)) {
        java.io.File library = new java.io.File(dir, name);
        if (!library.isFile()) continue;
        try {
          java.io.File copy = java.io.File.createTempFile("jnicrypto", name);
          copy.deleteOnExit();
          java.nio.file.Files.copy(library.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
          System.load(copy.getAbsolutePath());
          return;
        } catch (java.io.IOException e) {
          // A copy failure ends the scan; later path entries are not tried.
          break;
        }
      }
      throw error;
    }
    /**
     * Arguments are own private scalar, own public point and the peer's public point, all as
     * encoded bytes; the returned bytes serve directly as the AES wrapping key.
     */
    private static native byte[] keyAgreement(byte[] privateKey, byte[] publicKey,
        byte[] otherPublicKey);
  }

  public static final class KeyPair {
    public PrivateKey privateKey;
    public PublicKey publicKey;

    public KeyPair(PrivateKey privateKey, PublicKey publicKey) {
      this.privateKey = privateKey;
      this.publicKey = publicKey;
    }
  }

  public abstract static class Encodable {

    /**
     * Encodes the key to raw bytes.
     */
    public abstract byte[] encode();
  }

  /**
   * Keeps the given array without copying, so the caller and this object share it.
   */
  abstract static class KeyBytes {

    final byte[] bytes;

    public KeyBytes(byte[] bytes) {
      this.bytes = bytes;
    }

    /**
     * The text form uses the message codec, not the key codec.
     */
    public String encodeToString() {
      return getMessageCodec().encode(bytes, bytes.length);
    }
  }

  public static final class PrivateKey extends Encodable {

    final BigInteger scalar;

    PrivateKey(BigInteger scalar) {
      this.scalar = scalar;
    }

    @Override
    public final byte[] encode() {
      // Minimal unsigned big-endian bytes with no sign byte, so leading zeros are dropped: a
      // scalar below 2^248 encodes to 31 bytes. loadKeyPair reads them back as a positive number.
      return BigIntegers.asUnsignedByteArray(this.scalar);
    }
  }

  public static final class PublicKey extends Encodable {

    final ECPoint point;

    PublicKey(ECPoint point) {
      this.point = point;
    }

    @Override
    public final byte[] encode() {
      return point.getEncoded();
    }
  }

  public static final class SharedSecret extends KeyBytes {

    public SharedSecret(byte[] bytes) {
      super(bytes);
    }
  }

  public static final class SymmetricKey extends KeyBytes {

    public SymmetricKey(byte[] bytes) {
      super(bytes);
    }
  }

  public static final class WrappedKey extends KeyBytes {

    public WrappedKey(byte[] bytes) {
      super(bytes);
    }
  }

  /**
   * Holds a single pair that is not tagged with a user id; it stays null until a load or
   * generation succeeds.
   */
  private static KeyPair cachedKeyPair;

  static {
    // Static initializers run in textual order, so this setup runs before secureRandom and
    // keyGenParams below are created.
    new SecureRandomSetup().apply();
  }

  private static SecureRandom secureRandom = new SecureRandom();
  /**
   * Every decodePoint call in this class reads points on this curve.
   */
  private static final X9ECParameters curveParams = X962NamedCurves.getByName("prime256v1");
  private static final ECDomainParameters domainParams = new ECDomainParameters(curveParams.getCurve(),
      curveParams.getG(),
      curveParams.getN(),
      curveParams.getH(),
      curveParams.getSeed());
  private static final ECKeyGenerationParameters keyGenParams = new ECKeyGenerationParameters(domainParams, secureRandom);

  private static boolean isNullOrEmpty(String value) {
    return value == null || value.length() == 0;
  }

  /**
   * Reads both keys from publicKey-<id> and privateKey-<id>; if either is absent it returns null
   * rather than half a pair.
   */
  private static KeyPair loadKeyPair(long userId) {
    String publicKeyId = "publicKey-" + userId;
    String privateKeyId = "privateKey-" + userId;
    SharedPreferences sharedPrefs = App.getPreferences();
    String publicKeyString = sharedPrefs.getString(publicKeyId, null);
    String privateKeyString = sharedPrefs.getString(privateKeyId, null);

    if (publicKeyString == null || privateKeyString == null) {
      return null;
    }

    byte[] privateKeyBytes = keyCodec.decode(privateKeyString);
    // Signum 1 reads the bytes as unsigned, matching PrivateKey.encode.
    BigInteger d = new BigInteger(1, privateKeyBytes);
    PrivateKey privateKeyInternal = new PrivateKey(d);

    byte[] publicKeyBytes = keyCodec.decode(publicKeyString);
    ECPoint q = curveParams.getCurve().decodePoint(publicKeyBytes);
    PublicKey publicKeyInternal = new PublicKey(q);

    return new KeyPair(privateKeyInternal, publicKeyInternal);
  }

  /**
   * Returns the cache when set. Otherwise it loads for the current user and stores the result, so
   * a null load is retried on the next call. Returns null when there is no current user.
   */
  private static KeyPair getCurrentKeyPair() {
    if (cachedKeyPair != null) {
      return cachedKeyPair;
    }

    App app = App.getInstance();
    User user = App.instance == null ? null : app.currentUser;
    if (user == null) {
      return null;
    }

    cachedKeyPair = loadKeyPair(user.userId);
    return cachedKeyPair;
  }

  /** This device's public key in the text form the server lists it in; null without a key pair. */
  public static String ownPublicKeyText() {
    KeyPair kp = getCurrentKeyPair();
    if (kp == null) return null;
    byte[] bytes = kp.publicKey.encode();
    return keyCodec.encode(bytes, bytes.length);
  }

  /**
   * Drops only the in-memory pair; the stored keys remain, so the next access reloads them.
   */
  public static void clearCachedKeyPair() {
    cachedKeyPair = null;
  }

  /**
   * Removes both stored keys for the current user with an asynchronous apply; the in-memory cache
   * is left as it is.
   */
  public static void clearStoredKeys() {
    App app = App.getInstance();
    User user = App.instance == null ? null : app.currentUser;
    if (user != null && user.userId != null) {
      String publicKeyId = "publicKey-" + user.userId;
      String privateKeyId = "privateKey-" + user.userId;
      SharedPreferences.Editor sharedPrefsEditor = App.getPreferences().edit();
      sharedPrefsEditor.remove(publicKeyId);
      sharedPrefsEditor.remove(privateKeyId);
      sharedPrefsEditor.apply();
    }
  }

  /**
   * Checks in order: cache, stored keys for userId, then a new pair. A cached pair is returned
   * whatever userId is passed. A new pair is written with a synchronous commit and cached only if
   * that write succeeds; otherwise null is returned and nothing is cached.
   */
  public static PublicKey getOrCreateKeyPair(long userId) {
    KeyPair kp;
    if (cachedKeyPair != null) {
      return cachedKeyPair.publicKey;
    }

    kp = loadKeyPair(userId);
    if (kp != null) {
      cachedKeyPair = kp;
      return kp.publicKey;
    }

    ECKeyPairGenerator keyGen = new ECKeyPairGenerator();
    keyGen.init(keyGenParams);
    AsymmetricCipherKeyPair keyPair = keyGen.generateKeyPair();

    BigInteger d = ((ECPrivateKeyParameters)keyPair.getPrivate()).getD();
    ECPoint q = ((ECPublicKeyParameters)keyPair.getPublic()).getQ();

    // Rebuilds the public point with the compression flag set, which fixes the form that
    // PublicKey.encode stores and sends.
    kp = new KeyPair(new PrivateKey(d), new PublicKey(
        new ECPoint.Fp(domainParams.getCurve(), q.getX(), q.getY(), true)));

    String publicKeyId = "publicKey-" + userId;
    String privateKeyId = "privateKey-" + userId;
    SharedPreferences.Editor sharedPrefsEditor = App.getPreferences().edit();
    byte[] publicKeyBytes = kp.publicKey.encode();
    sharedPrefsEditor.putString(publicKeyId, keyCodec.encode(publicKeyBytes, publicKeyBytes.length));
    byte[] privateKeyBytes = kp.privateKey.encode();
    sharedPrefsEditor.putString(privateKeyId, keyCodec.encode(privateKeyBytes, privateKeyBytes.length));
    if (!sharedPrefsEditor.commit()) {
      return null;
    }

    cachedKeyPair = kp;
    return kp.publicKey;
  }

  public static final class RecipientKey {

    public PublicKey publicKey;
    public WrappedKey wrappedKey;
  }

  /**
   * True only when all three key fields are empty, which marks content kept without encryption.
   */
  private static boolean hasNoEncryptionFields(ThreadMessage message) {
    return isNullOrEmpty(message.getInitialKey()) &&
        isNullOrEmpty(message.getSenderPublicKey()) &&
        isNullOrEmpty(message.getEncryptedMessageKey());
  }

  /**
   * Returns null for empty content, the raw content when the message has no key fields, and null
   * when decoding or decryption fails; otherwise it returns the plaintext read as UTF-8.
   */
  public static String decryptTextContent(ThreadMessage message) {
    if (isNullOrEmpty(message.getEncryptedTextContent())) {
      return null;
    }

    if (hasNoEncryptionFields(message)) {
      return message.getEncryptedTextContent();
    }

    byte[] data;
    try {
      data = messageCodec.decode(message.getEncryptedTextContent());
    } catch (IllegalArgumentException ex) {
      return null;
    }
    byte[] decryptedData = decryptWithMessageKeys(data, message);
    if (decryptedData == null) {
      return null;
    }
    return new String(decryptedData, Charset.forName("UTF-8"));
  }

  /**
   * An initial key takes precedence and is used directly as the 32-byte IV and key. Otherwise the
   * sender public key and the wrapped message key are both needed to unwrap the content key with
   * this device's pair. Any other mix yields null.
   */
  public static byte[] decryptWithMessageKeys(byte[] encrypted, ThreadMessage message) {
    if (encrypted == null) {
      return null;
    }
    if (hasNoEncryptionFields(message)) {
      return encrypted;
    }
    if (!isNullOrEmpty(message.getInitialKey())) {
      byte[] initKey = messageCodec.decode(message.getInitialKey());
      return decryptWithSymmetricKey(encrypted, new SymmetricKey(initKey));
    } else if (!isNullOrEmpty(message.getSenderPublicKey()) &&
        !isNullOrEmpty(message.getEncryptedMessageKey())) {
      byte[] symKey = messageCodec.decode(message.getEncryptedMessageKey());
      KeyPair kp = getCurrentKeyPair();
      if (kp == null) return null;
      byte[] senderPublicKeyBytes = keyCodec.decode(message.getSenderPublicKey());
      PublicKey senderPub = new PublicKey(curveParams.getCurve().decodePoint(senderPublicKeyBytes));
      SymmetricKey key = decryptSymmetricKey(kp, senderPub, symKey);
      if (key == null) return null;
      return decryptWithSymmetricKey(encrypted, key);
    } else {
      return null;
    }
  }

  /**
   * Bytes 0–15 are the IV and bytes 16–31 the AES-128 key; a key shorter than 32 bytes makes
   * arraycopy throw.
   */
  private static byte[] decryptWithSymmetricKey(byte[] encrypted, SymmetricKey symKey) {
    byte[] iv = new byte[16];
    byte[] k = new byte[16];
    System.arraycopy(symKey.bytes, 0, iv, 0, 16);
    System.arraycopy(symKey.bytes, 16, k, 0, 16);
    return aesCbcCrypt(encrypted, iv, k, false);
  }

  /**
   * The agreement result is used as an AES key, so aesCbcCrypt accepts it only if it is exactly 16
   * bytes.
   */
  private static SharedSecret deriveSharedSecret(KeyPair kp, PublicKey otherPub) {
    byte[] raw = openssl.keyAgreement(BigIntegers.asUnsignedByteArray(kp.privateKey.scalar),
        kp.publicKey.point.getEncoded(), otherPub.point.getEncoded());
    return new SharedSecret(raw);
  }

  /**
   * Output is a fresh random 16-byte IV followed by the CBC ciphertext. Example: a 32-byte key
   * pads to 48 bytes, since PKCS7 adds a full block to a multiple of 16, giving 64 bytes in all.
   */
  static byte[] encryptSymmetricKey(KeyPair kp, PublicKey otherPub, SymmetricKey key) {
    SharedSecret sharedSecret = deriveSharedSecret(kp, otherPub);
    byte[] iv = new byte[16];
    secureRandom.nextBytes(iv);
    byte[] wrapped = aesCbcCrypt(key.bytes, iv, sharedSecret.bytes, true);
    byte[] combined = new byte[16 + wrapped.length];
    System.arraycopy(iv, 0, combined, 0, 16);
    System.arraycopy(wrapped, 0, combined, 16, wrapped.length);
    return combined;
  }

  /**
   * Inverse of encryptSymmetricKey: the first 16 bytes are the IV and the rest is ciphertext, so
   * 64 bytes in give the 32-byte key back. Returns null when the padding check fails.
   */
  private static SymmetricKey decryptSymmetricKey(KeyPair kp, PublicKey otherPub, byte[] data) {
    SharedSecret sharedSecret = deriveSharedSecret(kp, otherPub);
    byte[] iv = new byte[16];
    byte[] wrapped = new byte[data.length - 16];
    System.arraycopy(data, 0, iv, 0, 16);
    System.arraycopy(data, 16, wrapped, 0, data.length - 16);
    byte[] raw = aesCbcCrypt(wrapped, iv, sharedSecret.bytes, false);
    if (raw == null) return null;
    return new SymmetricKey(raw);
  }

  static byte[] aesEncrypt(byte[] data, byte[] iv, byte[] k) {
    return aesCbcCrypt(data, iv, k, true);
  }

  /**
   * The IV and key must each be exactly 16 bytes, or a RuntimeException is thrown. It returns null
   * only for an invalid ciphertext or padding.
   */
  private static byte[] aesCbcCrypt(byte[] data, byte[] iv,
      byte[] k, boolean encrypt) {
    try {
      if (iv.length != 16 || k.length != 16) {
        throw new RuntimeException("Unexpected iv/key length: " + iv.length + "/" + k.length);
      }
      CBCBlockCipher aesCbc = new CBCBlockCipher(new AESFastEngine());
      PaddedBufferedBlockCipher cbcCipher = new PaddedBufferedBlockCipher(aesCbc, new PKCS7Padding());
      CipherParameters params = new ParametersWithIV(new KeyParameter(k, 0, 16), iv, 0, 16);
      cbcCipher.init(encrypt, params);

      // getOutputSize is an upper bound; on decryption doFinal strips the padding, so the result
      // is copied to the exact count. Example: 48 ciphertext bytes holding a 32-byte key give out
      // = 32.
      final byte[] outBuf = new byte[cbcCipher.getOutputSize(data.length)];
      int out = cbcCipher.processBytes(data, 0, data.length, outBuf, 0);
      out += cbcCipher.doFinal(outBuf, out);
      byte[] ret = new byte[out];
      System.arraycopy(outBuf, 0, ret, 0, out);
      return ret;
    } catch (InvalidCipherTextException e) {
      return null;
    }
  }

  /**
   * encryptForThread fills either initialKey alone, or symmetricKey with senderPublicKey and
   * recipients (RecipientKey items, one per keyed installation).
   */
  public static final class EncryptedPayload {
    public PublicKey senderPublicKey;
    public SymmetricKey initialKey;
    public ArrayList recipients;
    public SymmetricKey symmetricKey;

    /**
     * initialKey wins when both keys are set. The both-null check runs before the null-data check,
     * so it throws even for null data.
     */
    public final byte[] encrypt(byte[] data) {
      if (initialKey == null && symmetricKey == null) {
        throw new IllegalArgumentException("Must provide either initialKey or symmetricKey");
      }

      if (data == null) {
        return null;
      }

      SymmetricKey key;
      if (initialKey != null) {
        key = initialKey;
      } else {
        key = symmetricKey;
      }

      byte[] iv = new byte[16];
      byte[] k = new byte[16];
      System.arraycopy(key.bytes, 0, iv, 0, 16);
      System.arraycopy(key.bytes, 16, k, 0, 16);
      return aesEncrypt(data, iv, k);
    }

    /**
     * The keys to send the message with: the sender's public key and each recipient's wrapped key,
     * or, without recipient keys, the initial key itself as the sender key.
     */
    public final MessageKeys.Bundle toBundle() {
      MessageKeys.Bundle bundle = new MessageKeys.Bundle();
      bundle.formatVersion = FORMAT_VERSION;
      if (initialKey != null) {
        final byte[] key = initialKey.bytes;
        // The lambda returns the raw initial key bytes, not a codec encoding, and conversationKeys
        // is left unset.
        bundle.senderKey = () -> key;
        return bundle;
      }
      // Method references defer encoding until the bundle reads them; recipients must be non-null
      // on this path.
      bundle.senderKey = senderPublicKey::encode;
      bundle.conversationKeys = new ArrayList<>();
      for (Object recipient : recipients) {
        RecipientKey recipientKey = (RecipientKey) recipient;
        bundle.conversationKeys.add(new MessageKeys.ConversationKey(recipientKey.publicKey::encode,
            recipientKey.wrappedKey::encodeToString));
      }
      return bundle;
    }

    /**
     * Returns null unless this device's pair is loaded and its public key text equals
     * senderPublicKey's. Each installation with a public key gets symmetricKey wrapped for it, and
     * the others are skipped. The new list is returned, not stored into recipients.
     */
    public final ArrayList wrapForRecipients(List recips) {
      ArrayList result = null;

      KeyPair kp = getCurrentKeyPair();
      if (kp != null && senderPublicKey != null) {
        byte[] ownKeyBytes = kp.publicKey.encode();
        String ownKey = getKeyCodec().encode(ownKeyBytes, ownKeyBytes.length);
        byte[] senderKeyBytes = senderPublicKey.encode();
        if (ownKey.equals(getKeyCodec().encode(senderKeyBytes, senderKeyBytes.length))) {
          result = new ArrayList();
          Iterator iter = recips.iterator();
          while (iter.hasNext()) {
            Installation installation = (Installation) iter.next();
            if (!isNullOrEmpty(installation.publicKey)) {
              RecipientKey recipientKey = new RecipientKey();
              byte[] publicKeyBytes = getKeyCodec().decode(installation.publicKey);
              recipientKey.publicKey = new PublicKey(
                  curveParams.getCurve().decodePoint(publicKeyBytes));
              byte[] wrappedKey = encryptSymmetricKey(kp, recipientKey.publicKey, symmetricKey);
              recipientKey.wrappedKey = new WrappedKey(wrappedKey);
              result.add(recipientKey);
            }
          }
        }
      }

      return result;
    }
  }

  /**
   * Gathers the locally stored installations of every participant other than the current user.
   * When each of those participants has at least one installation, a fresh 32-byte key is wrapped
   * for every keyed installation. Otherwise the payload holds only a fresh initial key. Returns
   * null with no current user.
   */
  public static EncryptedPayload encryptForThread(cm.confide.android.model.Thread thread) {
    App app = App.getInstance();
    final User signer = App.instance == null ? null : app.currentUser;
    if (signer == null) return null;

    Multimap recipientMap = ArrayListMultimap.create();
    Iterator iter = thread.getParticipants().iterator();
    while (iter.hasNext()) {
      ThreadParticipant participant = (ThreadParticipant) iter.next();
      if (participant.getUserId() != null &&
          !participant.getUserId().equals(signer.userId)) {
        List results = Queries.fetchList(new InstallationQuery(Database.getInstance(), participant.getUserId()));
        if (results != null && results.size() != 0) {
          recipientMap.putAll(participant.getUserId(), results);
        }
      }
    }

    // Example: three participants including the current user need two users in the map. If one has
    // no installations, 1 != 2 and the initial-key branch runs. A thread holding only the current
    // user gives 0 == 0 with an empty map, which throws below.
    if (recipientMap.keySet().size() == thread.getParticipants().size() - 1 ) {
      if (!(recipientMap.size() > 0)) {
        throw new IllegalArgumentException("Must have at least one recipient installation to encrypt");
      }

      EncryptedPayload payload = null;
      // Without a stored key pair this branch returns null, not an initial-key payload.
      KeyPair senderKeyPair = getCurrentKeyPair();
      if (senderKeyPair != null) {
        payload = new EncryptedPayload();
        payload.symmetricKey = new SymmetricKey(new byte[32]);
        secureRandom.nextBytes(payload.symmetricKey.bytes);
        payload.recipients = new ArrayList();
        iter = recipientMap.values().iterator();
        while (iter.hasNext()) {
          Installation inst = (Installation) iter.next();
          // Installations without a public key are skipped, so recipients can be shorter than the
          // installation count.
          if (isNullOrEmpty(inst.publicKey)) continue;
          RecipientKey recipientKey = new RecipientKey();
          byte[] publicKeyBytes = getKeyCodec().decode(inst.publicKey);
          recipientKey.publicKey = new PublicKey(
              curveParams.getCurve().decodePoint(publicKeyBytes));
          byte[] wrappedKey = encryptSymmetricKey(senderKeyPair, recipientKey.publicKey, payload.symmetricKey);
          recipientKey.wrappedKey = new WrappedKey(wrappedKey);
          payload.recipients.add(recipientKey);
        }
        payload.senderPublicKey = senderKeyPair.publicKey;
      }
      return payload;
    } else {
      EncryptedPayload payload = new EncryptedPayload();
      payload.initialKey = new SymmetricKey(new byte[32]);
      secureRandom.nextBytes(payload.initialKey.bytes);
      return payload;
    }
  }
}
