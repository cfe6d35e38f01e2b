/*
 * An X509TrustManager that first asks the platform's default trust manager and, only when that
 * rejects a chain, asks a second manager built from a PKCS12 keystore in the app's files folder.
 * The constructor builds both managers once. When the keystore file is absent, the second manager
 * stays null and only the platform decision counts. getInstanceList wraps one instance in the
 * array form that SSL context setup expects.
 */
package com.pelviria.util.ssl;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts what the system trusts, plus the certificates the app has memorized in a keystore file in
 * its files folder. Anything else is refused.
 */
public class MemorizingTrustManager implements X509TrustManager {
    /**
     * A file name relative to context.getFilesDir(); the constructor reads it and never writes it.
     */
    private static final String KEYSTORE_FILE = "memorized-certs.p12";
    private static final String KEYSTORE_TYPE = "PKCS12";
    private static final char[] KEYSTORE_PASSWORD = "pelviria".toCharArray();

    private X509TrustManager systemTrustManager;
    private X509TrustManager memorizedTrustManager;

    public MemorizingTrustManager(Context context) throws Exception {
        // Passing null to the factory init makes the JSSE factory use the platform's default trust
        // store.
        systemTrustManager = getTrustManager(null);

        File file = new File(context.getFilesDir(), KEYSTORE_FILE);
        // The file is read once, here; a certificate memorized later is not seen until a new
        // instance is built.
        if (file.exists()) {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            FileInputStream in = new FileInputStream(file);
            try {
                // The stream is closed in finally, so a load that throws for a bad password or
                // format does not leak it. The exception still leaves the constructor.
                keyStore.load(in, KEYSTORE_PASSWORD);
            } finally {
                in.close();
            }
            memorizedTrustManager = getTrustManager(keyStore);
        }
    }

    public static TrustManager[] getInstanceList(Context context) throws Exception {
        return new TrustManager[]{new MemorizingTrustManager(context)};
    }

    /**
     * The first X509TrustManager of a factory built on the given keystore (null: the system's).
     */
    private static X509TrustManager getTrustManager(KeyStore keyStore) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // A factory may return several managers; only the first X509 one is used, and null is
        // returned if there is none.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            systemTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            if (memorizedTrustManager == null) {
                // Rethrows the original system rejection, so the caller sees its reason.
                throw e;
            }
            memorizedTrustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            systemTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            if (memorizedTrustManager == null) {
                throw e;
            }
            // If the memorized store also rejects the chain, its exception is the one thrown.
            memorizedTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Issuers from both managers in one list, system ones first, with no removal of
        // duplicates.
        List<X509Certificate> issuers = new ArrayList<>();
        for (X509Certificate certificate : systemTrustManager.getAcceptedIssuers()) {
            issuers.add(certificate);
        }
        if (memorizedTrustManager != null) {
            for (X509Certificate certificate : memorizedTrustManager.getAcceptedIssuers()) {
                issuers.add(certificate);
            }
        }
        return issuers.toArray(new X509Certificate[issuers.size()]);
    }
}
