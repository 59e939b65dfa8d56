/*
 * A KeyStore that hands load, getKey and getCertificateChain to a wrapped PKCS12 KeyStore, and
 * whose getType and getProvider report that store's values.
 */
package com.aide.ui.build.android;

// Stand-in for the host's key store (com.aide.ui.build.android.I), which the add-on builds by name
// to load the project's keystore file. The stand-in reads the platform's PKCS12 and JKS keystores:
// it hands the calls the add-on makes (load, getKey, getCertificateChain) to a KeyStore of type
// "PKCS12", which on this JVM reads both; it answers no other.

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

public class I extends KeyStore {

	public I() throws KeyStoreException {
		this(KeyStore.getInstance("PKCS12"));
	}

	private I(KeyStore store) {
		super(new Spi(store), store.getProvider(), store.getType());
	}

	private static class Spi extends KeyStoreSpi {

		private final KeyStore store;

		Spi(KeyStore store) {
			this.store = store;
		}

		@Override
		public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
			store.load(stream, password);
		}

		@Override
		public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
			try {
				return store.getKey(alias, password);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			try {
				return store.getCertificateChain(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineDeleteEntry(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Enumeration<String> engineAliases() {
			// A loaded java.security.KeyStore lists its aliases, but this stub throws
			// UnsupportedOperationException here, as it also does for storing, adding, deleting,
			// counting and testing entries.
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int engineSize() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			throw new UnsupportedOperationException();
		}
	}
}
