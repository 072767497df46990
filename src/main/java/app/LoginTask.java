/*
 * Runs one of two account requests as a Callable, chosen by mode. Mode 0 logs in with account and
 * password, encrypts the returned token under the session key with AES-GCM and saves it in the
 * "device" preferences before returning it. Any other mode posts phone and password with the
 * activity's current token and returns the server's response.
 */
package app;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import wiki.xenon.app.MainActivity;

public final class LoginTask implements Callable
{
	public final int mode;
	public final MainActivity activity;
	public final String account;
	public final String password;

	public LoginTask(MainActivity activity, String account, String password, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.account = account;
		this.password = password;
	}

	@Override
	public final Object call() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		// Only 0 selects login; every other value, negative ones included, falls through to the
		// second request.
		switch ( mode )
		{
			case 0:
			{
				//登录
				String token = ApiClient.sendRequest("POST", "/api/client/session", null, new JSONObject().put("platform", "android").put("username", account).put("password", password)).getString("token");
				Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
				// No IV is supplied, so the cipher generates one on init; it is read back next
				// because decryption needs the same IV.
				cipher.init(Cipher.ENCRYPT_MODE, ApiClient.sessionKey());
				byte[] iv = cipher.getIV();
				// In GCM the authentication tag is appended to this output. For example, a 12-byte
				// IV and 40-byte output give a 53-byte stored buffer.
				byte[] buf = cipher.doFinal(token.getBytes(StandardCharsets.UTF_8));
				// Stored layout: IV length byte, IV, ciphertext
				if ( !activity.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putString("session", Base64.encodeToString(ByteBuffer.allocate(iv.length + 1 + buf.length).put((byte)iv.length).put(iv).put(buf).array(), Base64.NO_WRAP)).commit() ) throw new IOException("无法保存设备登录凭据");
				// Reached only when commit() succeeded, so a returned token always has its
				// encrypted copy saved.
				return token;
			}
			default:
				return ApiClient.sendRequest("POST", "/api/client/ets", activity.token, new JSONObject().put("phone", account).put("password", password));
		}
	}
}
