package sun1.security.pkcs;

// Replacement for outside code that no registry serves: the add-on's renamed copy of a PKCS#8
// private key class. decode reads a DER-encoded PKCS#8 PrivateKeyInfo and keeps the key's
// algorithm (from its OID) and encoding; a crypto provider that takes PKCS#8 keys by their
// encoding (Conscrypt, as on Android) signs with it.

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.PrivateKey;

public class PKCS8Key implements PrivateKey {

	private String algorithm;
	private byte[] encoded;

	public PKCS8Key() {
	}

	public void decode(InputStream in) throws InvalidKeyException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			byte[] der = out.toByteArray();
			// PrivateKeyInfo ::= SEQUENCE { version INTEGER, algorithm SEQUENCE { OID, params }, key OCTET STRING }
			int[] info = header(der, 0, 0x30);
			int[] version = header(der, info[0], 0x02);
			int[] algorithmId = header(der, version[0] + version[1], 0x30);
			int[] oid = header(der, algorithmId[0], 0x06);
			header(der, algorithmId[0] + algorithmId[1], 0x04);
			algorithm = algorithmName(oidString(der, oid[0], oid[1]));
			encoded = der;
		} catch (IOException | RuntimeException e) {
			throw new InvalidKeyException("Not a PKCS#8 key", e);
		}
	}

	/**
	 * Checks the tag at pos and returns { start of the contents, their length }.
	 */
	private static int[] header(byte[] der, int pos, int tag) throws IOException {
		if ((der[pos] & 0xff) != tag) {
			throw new IOException("Unexpected DER tag at " + pos);
		}
		int length = der[pos + 1] & 0xff;
		int start = pos + 2;
		if (length > 0x80) {
			int count = length & 0x7f;
			length = 0;
			for (int i = 0; i < count; i++) {
				length = (length << 8) | (der[start + i] & 0xff);
			}
			start += count;
		}
		if (start + length > der.length) {
			throw new IOException("DER value runs past the end");
		}
		return new int[]{start, length};
	}

	private static String oidString(byte[] der, int start, int length) {
		StringBuilder sb = new StringBuilder();
		sb.append((der[start] & 0xff) / 40).append('.').append((der[start] & 0xff) % 40);
		long value = 0;
		for (int i = start + 1; i < start + length; i++) {
			value = (value << 7) | (der[i] & 0x7f);
			if ((der[i] & 0x80) == 0) {
				sb.append('.').append(value);
				value = 0;
			}
		}
		return sb.toString();
	}

	private static String algorithmName(String oid) {
		switch (oid) {
			case "1.2.840.113549.1.1.1":
				return "RSA";
			case "1.2.840.10045.2.1":
				return "EC";
			case "1.2.840.10040.4.1":
				return "DSA";
			case "1.3.101.112":
				return "Ed25519";
			default:
				return oid;
		}
	}

	@Override
	public String getAlgorithm() {
		return algorithm;
	}

	@Override
	public String getFormat() {
		return "PKCS#8";
	}

	@Override
	public byte[] getEncoded() {
		return encoded == null ? null : encoded.clone();
	}
}
