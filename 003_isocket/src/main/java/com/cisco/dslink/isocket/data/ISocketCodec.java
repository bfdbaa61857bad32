package com.cisco.dslink.isocket.data;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The iSocket wire encryption: AES on 16-byte blocks, the text padded to a whole block with
 * bytes of the pad length, Base64 text on the wire. Decrypted text keeps its padding, as the
 * gateways' messages do. The key is the codec.key setting of /isocket.properties.
 */
public class ISocketCodec {
	private static final String settingsFile = "/isocket.properties";
	private static final String keyName = "codec.key";
	private static final int blockSize = 16;

	private final SecretKeySpec key;

	public ISocketCodec() {
		Properties props = new Properties();
		try (InputStream in = ISocketCodec.class.getResourceAsStream(settingsFile)) {
			props.load(in);
		} catch (Exception e) {
			throw new IllegalStateException(String.format("read %s: %s", settingsFile, e.getMessage()));
		}
		// The setting is used as its raw UTF-8 bytes. AES needs 16, 24 or 32 bytes, so a key of
		// another length fails at cipher init. A missing setting throws here.
		key = new SecretKeySpec(props.getProperty(keyName).getBytes(StandardCharsets.UTF_8), "AES");
	}

	public String encrypt(String message) {
		byte[] plain = message.getBytes(StandardCharsets.UTF_8);
		// Always adds 1 to 16 bytes. 20 bytes get 12 bytes of value 12, and 32 bytes get a whole
		// block of 16s.
		int pad = blockSize - plain.length % blockSize;
		byte[] padded = Arrays.copyOf(plain, plain.length + pad);
		Arrays.fill(padded, plain.length, padded.length, (byte) pad);
		return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, padded));
	}

	/**
	 * @throws IllegalArgumentException when the text is not Base64 of whole AES blocks
	 */
	public String decrypt(String message) {
		// trim drops surrounding whitespace such as a trailing newline. Text that is not Base64
		// throws IllegalArgumentException from the decoder.
		byte[] encrypted = Base64.getDecoder().decode(message.trim());
		return new String(run(Cipher.DECRYPT_MODE, encrypted), StandardCharsets.UTF_8);
	}

	private byte[] run(int mode, byte[] data) {
		try {
			// NoPadding, since encrypt pads by hand and decrypt leaves the padding on. Data whose
			// length is not a multiple of 16 fails in doFinal.
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(mode, key);
			return cipher.doFinal(data);
		} catch (Exception e) {
			// Every cipher failure surfaces as IllegalArgumentException, which callers catch to
			// drop the message.
			throw new IllegalArgumentException(String.format("iSocket codec: %s", e.getMessage()));
		}
	}
}
