package com.dorvofen.praisecore.common.utilities;

import android.util.Base64;

import com.dorvofen.praisecore.common.PhunLog;
import com.dorvofen.praisecore.configmanager.PRAISEConfigManager;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cryptor
{

	/**
	 * Encrypt a string with the encryption key set in the device configuration
	 * (if any set)
	 *
	 * @param unencrypted
	 *            The unencrypted string
	 * @return The encrypted string, null if no encryption key set or if
	 *         exception occurs during encryption
	 */
	public static String encrypt(String unencrypted)
	{
		// Stays null when no key is configured, so callers cannot tell that case apart from an
		// encryption failure.
		String encrypted = null;
		String key = PRAISEConfigManager.getConfigManager().getEncryptionKey();
		if (key != null)
		{
			try
			{
				byte[] keyb = key.getBytes("UTF-8");
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				// Hashing the key string with SHA-256 yields 32 bytes, an AES-256 key, whatever
				// the length of the configured key.
				byte[] thedigest = md.digest(keyb);
				SecretKeySpec skeySpec = new SecretKeySpec(thedigest, "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				// decrypt builds the same 16-byte IV. Both methods must keep it identical or
				// round-trips fail.
				byte[] iv = new byte[16];
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(
						iv));
				byte[] unenc = unencrypted.getBytes("UTF-8");
				byte[] encb_main = cipher.doFinal(unenc);
				// Base64.DEFAULT inserts line breaks. decrypt decodes with the same flag, which
				// accepts them.
				encrypted = Base64.encodeToString(encb_main, Base64.DEFAULT);
			} catch (Exception ex)
			{
				// OH WELL - RETURN NULL ENCRYPTED STRING
				PhunLog.d("PRAISE_CORE",
						"Cryptor[encrypt]: exception " + ex.toString());
			}
		}
		return encrypted;
	}

	/**
	 * Decrypt a string with the encryption key set in the device configuration
	 * (if any set).
	 *
	 * @param encrypted
	 *            The encrypted string to decrypt
	 * @return The decrypted string, null if no key set or if exception occurs
	 *         during decryption.
	 */
	public static String decrypt(String encrypted)
	{
		String decrypted = null;
		try
		{
			// Here the key lookup is inside the try, so errors from the config manager also
			// produce null.
			String key = PRAISEConfigManager.getConfigManager()
					.getEncryptionKey();
			if (key != null)
			{
				byte[] keyb = key.getBytes("UTF-8");
				MessageDigest md;
				md = MessageDigest.getInstance("SHA-256");
				byte[] thedigest = md.digest(keyb);
				SecretKeySpec skeySpec = new SecretKeySpec(thedigest, "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				byte[] iv = new byte[16];
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
						iv));
				// Malformed Base64, a different key or bad padding throws, and the method returns
				// null.
				byte[] encrypted1 = Base64.decode(encrypted, Base64.DEFAULT);
				byte[] original = cipher.doFinal(encrypted1);
				decrypted = new String(original);
			}
		} catch (Exception ex)
		{
			// TOO BAD RETURN NULL UNENCRYPTED STRING
			PhunLog.d("PRAISE_CORE",
					"Cryptor[decrypt]: exception " + ex.toString());
		}
		return decrypted;
	}

}
