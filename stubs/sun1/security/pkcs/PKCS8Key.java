package sun1.security.pkcs;

// Replacement for outside code that no registry serves: the add-on's renamed copy of a PKCS#8
// private key class. decode reads a DER-encoded PKCS#8 PrivateKeyInfo and keeps the key's
// algorithm (the one of the platform's key factories that reads it) and encoding; a crypto
// provider that takes PKCS#8 keys by their encoding (Conscrypt, as on Android) signs with it.

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class PKCS8Key implements PrivateKey {

	private String algorithm;
	private byte[] encoded;

	public void decode(InputStream in) throws InvalidKeyException {
		byte[] der;
		try {
			der = in.readAllBytes();
		} catch (IOException | RuntimeException e) {
			throw new InvalidKeyException("Not a PKCS#8 key", e);
		}
		for (String name : new String[]{"RSA", "EC", "DSA", "Ed25519"}) {
			try {
				algorithm = KeyFactory.getInstance(name).generatePrivate(new PKCS8EncodedKeySpec(der)).getAlgorithm();
				encoded = der;
				return;
			} catch (GeneralSecurityException e) {
			}
		}
		throw new InvalidKeyException("Not a PKCS#8 key");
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
