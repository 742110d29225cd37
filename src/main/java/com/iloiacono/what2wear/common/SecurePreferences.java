/*
 * Wraps the app's default SharedPreferences so that names and values are AES-encrypted and
 * Base64-encoded before they are written, and decrypted when read. The constructor has to run
 * before anything else, because it sets the static file and key that every instance and every
 * Editor share. The AES key is random and is stored in the same file under a name derived with
 * PBKDF2 from the package name and device ID, then reused on later runs. Ints, longs, floats and
 * booleans are stored as encrypted text and parsed back on read; only string sets are stored as
 * sets.
 */
package main.java.com.iloiacono.what2wear.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurePreferences implements SharedPreferences {

    /**
     * Set by the first constructor call only; later calls with other contexts keep using the first
     * file.
     */
    private static SharedPreferences sFile = null;
    /**
     * Raw AES key bytes used by encrypt and decrypt; reloaded from the file on each construction.
     */
    private static byte[] sKey = null;

    /**
     * The user MUST call this constructor prior to using the class
     * @param context 	The context where the sensitive file is located
     */
    public SecurePreferences(Context context) {
        if (sFile == null) {
            sFile = PreferenceManager.getDefaultSharedPreferences(context);
        }

        try {
            // The entry name is recomputed rather than fixed, so it comes out the same on each run
            // for the same package and device. If either changes, the stored key is not found, a
            // new one is made, and earlier entries no longer decrypt.
            String AesKeyName = generateAesKeyName(context);
            String AesKeyValue = sFile.getString(AesKeyName, null);
            if (AesKeyValue == null) {
                AesKeyValue = generateAesKeyValue();
                SharedPreferences.Editor editor = sFile.edit();
                // commit writes synchronously, so the key is on disk before any value is encrypted
                // with it.
                editor.putString(AesKeyName, AesKeyValue).commit();
            }

            sKey = SecurePreferences.decode(AesKeyValue);
        }
        catch (Exception e) {
            // Any failure, such as a missing PBKDF2 algorithm, aborts construction with an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Base64-encodes bytes
     * @param str The bytes to be encoded
     * @return String
     */
    private static String encode(byte[] str) {
        // NO_WRAP keeps the text on one line and NO_PADDING drops trailing '=' signs; decode must
        // use the same flags to read it back.
        return Base64.encodeToString(str, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Base64-decodes a string
     * @param str The string to be decoded
     * @return byte[]
     */
    private static byte[] decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Generate an AES Key Name
     * @param context 	The context where the sensitive file is located
     * @return String
     */
    private static String generateAesKeyName(Context context) throws InvalidKeySpecException, NoSuchAlgorithmException {
        final char[] password = context.getPackageName().toCharArray();
        // The salt is fixed text around the device's ANDROID_ID, which ties the key-entry name to
        // one device.
        final byte[] salt = ("67f" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "xS5").getBytes(); // arbitrary salt

        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // 10 iterations with 256-bit output: 32 bytes, which encode to 43 Base64 characters
        // without padding.
        KeySpec spec = new PBEKeySpec(password, salt, 10, 256); // password, salt, iterations, length
        SecretKey tmp = factory.generateSecret(spec);

        return encode(tmp.getEncoded());
    }

    /**
     * Generate an AES KeyValue
     * @return String
     */
    private static String generateAesKeyValue() throws NoSuchAlgorithmException {
        SecureRandom random = new SecureRandom();
        KeyGenerator generator = KeyGenerator.getInstance("AES");

        try {
            // Tries 256-bit keys first, then 192, then 128; an exception from the last attempt
            // leaves the method and is wrapped by the constructor.
            generator.init(256, random);
        }
        catch (Exception e1) {
            try {
                generator.init(192, random);
            }
            catch (Exception e2) {
                generator.init(128, random);
            }
        }

        SecretKey tmp = generator.generateKey();
        return SecurePreferences.encode(tmp.getEncoded());
    }

    /**
     * Encrypts a string
     * @param value The string to encrypt
     * @return The encrypted string, <I>null</I> on error
     */
    private static String encrypt(String value) {
        // Null and empty input pass through unchanged, so an empty value is stored and read back
        // as empty text rather than as ciphertext.
        if (value == null || value.length() == 0) {
            return value;
        }

        String result = null;

        try {
            // Without a prior constructor call sKey is null, building the key spec throws, and the
            // method returns null.
            byte[] rawKey = sKey;
            byte[] valueBytes = value.getBytes("UTF-8");

            Cipher cipher = Cipher.getInstance("AES");
            SecretKeySpec key = new SecretKeySpec(rawKey, "AES");

            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Base64 turns the ciphertext into text usable both as a preference name and as a
            // value.
            result = SecurePreferences.encode(cipher.doFinal(valueBytes));
        }
        catch (Exception e) {
            Log.w(SecurePreferences.class.getName(), "encrypt", e);
        }

        return result;
    }

    /**
     * Decrypts a string
     * @param value The string to decrypt
     * @return The decrypted string, <I>null</I> on error
     */
    private static String decrypt(String value) {
        if (value == null || value.length() == 0) {
            return value;
        }

        String result = null;

        try {
            byte[] rawKey = sKey;
            byte[] encryptedValue = SecurePreferences.decode(value);

            Cipher cipher = Cipher.getInstance("AES");
            SecretKeySpec key = new SecretKeySpec(rawKey, "AES");

            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decryptedValue = cipher.doFinal(encryptedValue);
            result = new String(decryptedValue, "UTF-8");
        }
        catch (Exception e) {
            // A wrong key or corrupted text ends here, so callers receive null, not an exception.
            Log.w(SecurePreferences.class.getName(), "decrypt", e);
        }

        return result;
    }

    /**
     * Retrieve all values from the preferences.
     * @return a Map containing a list of pairs key/value representing the preferences
     */
    public Map<String, String> getAll() {
        // The underlying map holds ciphertext names, plus the plain-named key entry written by the
        // constructor.
        Map<String, ?> encryptedMap = sFile.getAll();
        Map<String, String> decryptedMap = new HashMap<String, String>(encryptedMap.size());

        for (Map.Entry<String, ?> entry : encryptedMap.entrySet()) {
            try {
                String key = SecurePreferences.decrypt(entry.getKey());
                // Every stored value is turned into text with toString before decryption; whatever
                // decrypt cannot handle comes back as null rather than throwing.
                String value = entry.getValue().toString();
                decryptedMap.put(
                        key,
                        SecurePreferences.decrypt(value)
                );
            }
            catch (Exception e) {
            }
        }

        return decryptedMap;
    }

    public String getString(String key, String defaultValue) {
        // Lookup works only because encrypting the same name with the same key yields the same
        // text each time; the stored entry is found by that ciphertext.
        String securedKey = SecurePreferences.encrypt(key);
        String securedValue = sFile.getString(securedKey, null);
        // The default is returned only when no entry exists; an entry that fails to decrypt yields
        // null.
        return (securedValue != null ? SecurePreferences.decrypt(securedValue) : defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        String securedKey = SecurePreferences.encrypt(key);
        Set<String> securedSet = sFile.getStringSet(securedKey, null);
        if (securedSet == null) {
            return defaultValues;
        }

        Set<String> decryptedSet = new HashSet<String>(securedSet.size());
        for (String secured : securedSet) {
            // Each member was encrypted separately by putStringSet, so each is decrypted on its
            // own.
            decryptedSet.add(SecurePreferences.decrypt(secured));
        }

        return decryptedSet;
    }

    public int getInt(String key, int defaultValue) {
        String securedKey = SecurePreferences.encrypt(key);
        String securedValue = sFile.getString(securedKey, null);
        if (securedValue == null) {
            return defaultValue;
        }

        try {
            // Example: putInt(key, 42) stored encrypt("42"), so decrypting gives "42" and parsing
            // gives 42. Text that does not parse, or null from a failed decrypt, raises
            // NumberFormatException, which becomes the ClassCastException that SharedPreferences
            // uses for a wrong type.
            return Integer.parseInt(SecurePreferences.decrypt(securedValue));
        }
        catch (NumberFormatException e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    public long getLong(String key, long defaultValue) {
        String securedKey = SecurePreferences.encrypt(key);
        String securedValue = sFile.getString(securedKey, null);
        if (securedValue == null) {
            return defaultValue;
        }

        try {
            // Same scheme as getInt, reading back decimal long text.
            return Long.parseLong(SecurePreferences.decrypt(securedValue));
        }
        catch (NumberFormatException e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    public float getFloat(String key, float defaultValue) {
        String securedKey = SecurePreferences.encrypt(key);
        String securedValue = sFile.getString(securedKey, null);
        if (securedValue == null) {
            return defaultValue;
        }

        try {
            return Float.parseFloat(SecurePreferences.decrypt(securedValue));
        }
        catch (NumberFormatException e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String securedKey = SecurePreferences.encrypt(key);
        String securedValue = sFile.getString(securedKey, null);
        if (securedValue == null) {
            return defaultValue;
        }

        try {
            // parseBoolean gives true only for "true" in any letter case; anything else, null
            // included, gives false.
            return Boolean.parseBoolean(SecurePreferences.decrypt(securedValue));
        }
        catch (NumberFormatException e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    public boolean contains(String key) {
        String securedKey = SecurePreferences.encrypt(key);
        return sFile.contains(securedKey);
    }

    public Editor edit() {
        // Each call wraps a fresh underlying editor; changes stay pending until commit or apply.
        return new Editor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // The listener is attached to the underlying file, so the name it is handed is the
        // encrypted one.
        sFile.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        sFile.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     *  Secure Shared Preferences Editor Implementation
     */
    public static class Editor implements SharedPreferences.Editor {

        private SharedPreferences.Editor mEditor = null;

        /**
         * Private, so edit() is the only way to obtain one; it requires sFile to be set already.
         */
        private Editor() {
            mEditor = sFile.edit();
        }

        @Override
        public SharedPreferences.Editor putString(String key, String value) {
            String securedKey = SecurePreferences.encrypt(key);
            // A null value stays null after encrypt, and the underlying putString treats a null
            // value as a removal.
            String securedValue = SecurePreferences.encrypt(value);
            mEditor.putString(securedKey, securedValue);
            return this;
        }

        @Override
        public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
            // Members are encrypted one by one, so getStringSet can decrypt them individually.
            Set<String> securedSet = new HashSet<String>(values.size());
            for (String value : values) {
                securedSet.add(SecurePreferences.encrypt(value));
            }

            String securedKey = SecurePreferences.encrypt(key);
            mEditor.putStringSet(securedKey, securedSet);
            return this;
        }

        @Override
        public SharedPreferences.Editor putInt(String key, int value) {
            String securedKey = SecurePreferences.encrypt(key);
            // Stored as an encrypted string, never as an int, so only this class's getInt can read
            // it back.
            String securedValue = SecurePreferences.encrypt(Integer.toString(value));
            mEditor.putString(securedKey, securedValue);
            return this;
        }

        @Override
        public SharedPreferences.Editor putLong(String key, long value) {
            String securedKey = SecurePreferences.encrypt(key);
            String securedValue = SecurePreferences.encrypt(Long.toString(value));
            mEditor.putString(securedKey, securedValue);
            return this;
        }

        @Override
        public SharedPreferences.Editor putFloat(String key, float value) {
            String securedKey = SecurePreferences.encrypt(key);
            String securedValue = SecurePreferences.encrypt(Float.toString(value));
            mEditor.putString(securedKey, securedValue);
            return this;
        }

        @Override
        public SharedPreferences.Editor putBoolean(String key, boolean value) {
            String securedKey = SecurePreferences.encrypt(key);
            String securedValue = SecurePreferences.encrypt(Boolean.toString(value));
            mEditor.putString(securedKey, securedValue);
            return this;
        }

        @Override
        public SharedPreferences.Editor remove(String key) {
            String securedKey = SecurePreferences.encrypt(key);
            mEditor.remove(securedKey);
            return this;
        }

        @Override
        public SharedPreferences.Editor clear() {
            // Clears the whole underlying file, including the entry holding the AES key, so the
            // next construction creates a fresh key.
            mEditor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // commit writes synchronously and reports success; apply below queues the write and
            // returns at once.
            return mEditor.commit();
        }

        @Override
        public void apply() {
            mEditor.apply();
        }
    }
}
