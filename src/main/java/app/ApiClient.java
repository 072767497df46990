/*
 * Sends JSON requests to the API host at baseUrl over one lazily built HTTP client and turns
 * every failure into an ApiException with a user-facing message. sendRequest builds the body, URL and
 * headers, reuses or creates the shared client, picks a per-call timeout, then reads and checks
 * the response. readAllLimited caps how much a stream may yield, and readSession decrypts the
 * stored device session with the keystore key from sessionKey.
 */
package app;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.conscrypt.Conscrypt;
import org.json.JSONException;
import org.json.JSONObject;

import wiki.xenon.app.MainActivity;

public abstract class ApiClient {
    /**
     * Built once under the ApiClient class lock in sendRequest and reused afterwards; volatile so
     * other threads see the finished client.
     */
    public static volatile OkHttpClient client;
    public static final MediaType jsonType;

    static {
        jsonType = MediaType.get("application/json; charset=utf-8");
    }

    // The API's base address: the system property xenon.api.base, else the Helio host.
    public static String baseUrl() {
        return System.getProperty("xenon.api.base", "https://helio.example");
    }

    /**
     * Removes the encrypted session from the "device" preferences; apply writes asynchronously,
     * and readSession then returns null.
     */
    public static void clearSession(Context context) {
        context.getSharedPreferences("device", Context.MODE_PRIVATE).edit().remove("session").apply();
    }

    // Returns the keystore key that protects the stored session, creating it on first use.
    public static SecretKey sessionKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
        instance.load((KeyStore.LoadStoreParameter) null);
        // The alias is checked on every call, so the key is generated only once and later sessions
        // decrypt with the same key. Purpose 3 combines encrypt (1) and decrypt (2), and GCM
        // without padding matches the cipher in readSession.
        if (!instance.containsAlias("xenon-device-session")) {
            KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder("xenon-device-session", 3).setBlockModes(new String[]{"GCM"}).setEncryptionPaddings(new String[]{"NoPadding"}).setKeySize(256).build());
            generator.generateKey();
        }
        return (SecretKey) instance.getKey("xenon-device-session", null);
    }

    /**
     * Reads in 8 KiB chunks and throws before writing a chunk that would exceed maxBytes, so
     * exactly maxBytes is allowed. With a limit of 10, chunks of 8 and then 3 total 11 and throw.
     * The stream is left open for the caller.
     */
    public static byte[] readAllLimited(InputStream inputStream, int maxBytes) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                return output.toByteArray();
            }
            if (read + output.size() > maxBytes) {
                throw new IOException("文件过大");
            }
            output.write(buffer, 0, read);
        }
    }

    // Sends a request to the API and returns the JSON response; failures surface as ApiException.
    public static JSONObject sendRequest(String method, String path, String token, JSONObject payload) {
        try {
            JSONObject parsed = null;
            RequestBody requestBody;
            // A payload becomes JSON text in the charset named by the media type's "charset"
            // parameter.
            if (payload != null) {
                String content = payload.toString();
                MediaType mediaType = jsonType;
                Charset charset = StandardCharsets.UTF_8;
                if (mediaType != null) {
                    String charsetName = mediaType.parameter("charset");
                    charset = null;
                    if (charsetName != null) {
                        try {
                            charset = Charset.forName(charsetName);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                    // With no usable charset, the text uses the fallback and "; charset=utf-8" is
                    // appended to the media type; if that reparse throws, the body has no media
                    // type.
                    if (charset == null) {
                        charset = StandardCharsets.UTF_8;
                        String withCharset = mediaType + "; charset=utf-8";
                        mediaType = null;
                        try {
                            mediaType = MediaType.get(withCharset);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
                byte[] bytes = content.getBytes(charset);
                int length = bytes.length;
                requestBody = RequestBody.create(bytes, mediaType, 0, length);
            } else if ("POST".equals(method)) {
                byte[] empty = new byte[0];
                requestBody = RequestBody.create(empty, null, 0, 0);
            } else {
                requestBody = null;
            }
            Request.Builder requestBuilder = new Request.Builder();
            String url = baseUrl() + path;
            if (url.regionMatches(true, 0, "ws:", 0, 3)) {
                String rest = url.substring(3);
                url = "http:".concat(rest);
            } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
                String rest = url.substring(4);
                url = "https:".concat(rest);
            }
            requestBuilder.url(HttpUrl.get(url));
            requestBuilder.method(method, requestBody);
            // Every request sends the version header and asks for JSON. The bearer header is added
            // only for a non-null token, so a null token sends the request without authorization.
            requestBuilder.addHeader("X-Xenon-Version", Integer.toString(4));
            requestBuilder.addHeader("Accept", "application/json");
            if (token != null) {
                requestBuilder.addHeader("Authorization", "Bearer ".concat(token));
            }
            OkHttpClient httpClient;
            // The lock makes concurrent first calls build only one client, which gets two timeouts
            // of 10 and 105 seconds and three flags cleared.
            synchronized (ApiClient.class) {
                if (client != null) {
                    httpClient = client;
                } else {
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    clientBuilder.followRedirects(false);
                    clientBuilder.followSslRedirects(false);
                    clientBuilder.retryOnConnectionFailure(false);
                    TimeUnit unit = TimeUnit.SECONDS;
                    clientBuilder.connectTimeout(10L, unit);
                    clientBuilder.readTimeout(105L, unit);
                    // Older devices get TLS 1.3 through Conscrypt with the system trust store.
                    if (Build.VERSION.SDK_INT < 29) {
                        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        factory.init((KeyStore) null);
                        // factory.init(null) loads the platform's default trust store, and its
                        // first trust manager serves both the TLS context and the client builder.
                        X509TrustManager x509TrustManager = (X509TrustManager) factory.getTrustManagers()[0];
                        SSLContext sslContext = SSLContext.getInstance("TLSv1.3", Conscrypt.newProvider());
                        sslContext.init(null, new X509TrustManager[]{x509TrustManager}, null);
                        SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                        clientBuilder.sslSocketFactory(socketFactory, x509TrustManager);
                    }
                    client = clientBuilder.build();
                    httpClient = client;
                }
            }
            Request request = requestBuilder.build();
            Call call = httpClient.newCall(request);
            // Timeouts are 18 s for non-POST, 65 s for POST, and 110 s for POST under
            // /api/client/homework/. For example, the wallet redeem POST gets 65 s.
            int timeoutSeconds = 65;
            if ("POST".equals(method)) {
                if (path.startsWith("/api/client/homework/")) {
                    timeoutSeconds = 110;
                }
            } else {
                timeoutSeconds = 18;
            }
            call.timeout().timeout(timeoutSeconds, TimeUnit.SECONDS);
            try {
                Response response = call.execute();
                JSONObject result;
                try {
                    // A 204 response has no content, so an empty object is returned and the body
                    // is not read.
                    if (response.code() == 204) {
                        result = new JSONObject();
                    } else {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            // The body is read up to 10485760 bytes (10 MiB), decoded as UTF-8 and
                            // trimmed. Only text starting with "{" is parsed, and invalid JSON
                            // leaves parsed null instead of failing.
                            String trim = new String(readAllLimited(responseBody.byteStream(), 10485760), StandardCharsets.UTF_8).trim();
                            if (trim.startsWith("{")) {
                                try {
                                    parsed = new JSONObject(trim);
                                } catch (JSONException ignored) {
                                }
                            }
                        }
                        int status = response.code();
                        // A status outside 200–299 throws with the body's "error" string if there
                        // is one, else a generic message with the status, and keeps the status as
                        // code. A 404 with {"error":"x"} gives message x and code 404.
                        if (200 > status || status >= 300) {
                            int errorCode = response.code();
                            throw new ApiException(parsed == null ? "Helio 暂时无法响应（HTTP " + response.code() + "）" : parsed.optString("error", "Helio 暂时无法响应（HTTP " + response.code() + "）"), errorCode);
                        }
                        // A 2xx response whose body is missing or is not a JSON object is an error
                        // with code 0.
                        if (parsed == null) {
                            throw new ApiException("服务器返回了无法读取的内容，请检查网络代理或稍后重试。", 0);
                        }
                        result = parsed;
                    }
                } catch (Throwable th) {
                    // The response is closed on every path; a failing close during an error is
                    // attached as suppressed.
                    try {
                        response.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                    throw th;
                }
                response.close();
                return result;
            } catch (SSLException e) {
                throw new ApiException("无法建立 HTTPS 安全连接，请检查设备时间或网络代理。", 0);
            } catch (UnknownHostException e) {
                throw new ApiException("无法解析 Helio 地址，请检查网络或 DNS。", 0);
            } catch (SocketTimeoutException e) {
                throw new ApiException("连接超时，请检查网络后重试。", 0);
            } catch (ApiException e) {
                throw e;
            } catch (IOException e) {
                throw new ApiException("无法连接 Helio，请检查网络后重试。", 0);
            }
        } catch (Throwable th) {
            // Everything else, such as JSONException, passes through sneakyThrow unwrapped; this
            // is how the method throws checked exceptions without declaring them.
            throw sneakyThrow(th);
        }
    }

    public static String readSession(MainActivity mainActivity) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String string = mainActivity.getSharedPreferences("device", Context.MODE_PRIVATE).getString("session", null);
        if (string == null) {
            return null;
        }
        // Stored layout: IV length byte, IV, then AES-GCM ciphertext.
        ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(string, Base64.NO_WRAP));
        // Only a 12-byte IV is accepted, and at least one ciphertext byte must follow it. For
        // example, 41 decoded bytes are one length byte, 12 IV bytes and 28 ciphertext bytes.
        int ivLength = buffer.get() & 255;
        if (ivLength != 12 || buffer.remaining() <= ivLength) {
            throw new IOException("设备凭据无效");
        }
        byte[] iv = new byte[ivLength];
        byte[] ciphertext = new byte[(buffer.remaining() - ivLength)];
        buffer.get(iv).get(ciphertext);
        Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 2 decrypts with a 128-bit tag. doFinal throws if the tag does not verify, so
        // altered data or a different key fails instead of returning text.
        instance.init(2, sessionKey(), new GCMParameterSpec(128, iv));
        return new String(instance.doFinal(ciphertext), StandardCharsets.UTF_8);
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the unchecked cast lets any
        // throwable escape. It never returns; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
