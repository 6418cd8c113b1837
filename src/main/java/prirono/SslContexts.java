/*
 * Builds TLS SSLContexts from XML settings. A JKS key store is loaded from the key file, and a
 * trust store is filled with one X.509 certificate per trust element. Key and certificate files
 * are opened and always closed by the helpers below. The certificate factory is created once,
 * lazily, and shared by all calls.
 */
package prirono;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import prirono.util.xml.XmlElement2;

public final class SslContexts {
   private static CertificateFactory factory;

   /**
    * Each trust element needs a unique alias and a file; any failure comes out as an IOException.
    */
   static SSLContext createContext(XmlElement2 keyFile, prirono.collection.util.ObjectCollection trustFiles) throws IOException {
      // Only the key file name is logged, since the element also carries the passwords.
      Log2.log((Object)("{%]Zey\n" + keyFile.getAttribute("file", "") + "\n{%]4ZH\n" + prirono.util.PropertyDump.dump(trustFiles)), 15, "{%]pTA");

      try {
         KeyManagerFactory manager = KeyManagerFactory.getInstance("SunX509");
         // The key store is loaded with keyPassword but its keys are unlocked with storePassword,
         // which defaults to empty.
         manager.init(loadKeyStore(keyFile), keyFile.getAttribute("storePassword", "").toCharArray());
         TrustManagerFactory trust = TrustManagerFactory.getInstance("SunX509");
         // A fresh in-memory store, filled below with trusted certificates only.
         KeyStore store = emptyKeyStore();
         prirono.collection.util.Cursor cursor = trustFiles.iterator();
         prirono.collection.util.ObjectSet aliases = new prirono.collection.util.ObjectSet();

         while(cursor.hasNext()) {
            XmlElement2 trustFile = (XmlElement2)cursor.next();
            String alias = trustFile.getRequiredAttribute("alias");
            // A repeated alias would overwrite the earlier certificate, so it is rejected.
            if(!aliases.add(alias)) {
               throw new prirono.util.ParseException2(trustFile, "Alias " + alias + " used more than once");
            }

            store.setCertificateEntry(alias, loadCertificate(trustFile));
            Log2.log((Object)("{%]M4C" + trustFile.getRequiredAttribute("alias") + "{%]vaO"), 15, "{%]pTA");
         }

         trust.init(store);
         SSLContext context = SSLContext.getInstance("TLS");
         // A null SecureRandom makes the context use the default source.
         context.init(manager.getKeyManagers(), trust.getTrustManagers(), null);
         Log2.log((Object)("{%]rvm" + context.getProtocol()), 15, "{%]pTA");
         return context;
      } catch (Exception e) {
         // Only the message and stack trace carry over to the IOException.
         IOException e1 = new IOException(e.getMessage());
         e1.setStackTrace(e.getStackTrace());
         throw e1;
      }
   }

   public static KeyStore loadKeyStore(InputStream stream, char[] password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
      KeyStore ks = KeyStore.getInstance("JKS");
      ks.load(stream, password);
      return ks;
   }

   public static KeyStore loadKeyStore(XmlElement2 keyFile) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, prirono.util.ParseException2 {
      // Without keyPassword the store is loaded with null, which skips its integrity check.
      char[] password = keyFile.hasAttribute("keyPassword")?keyFile.getRequiredAttribute("keyPassword").toCharArray():null;
      FileInputStream stream = new FileInputStream(keyFile.getRequiredAttribute("file"));

      KeyStore keyStore;
      try {
         keyStore = loadKeyStore(stream, password);
      } finally {
         stream.close();
      }

      return keyStore;
   }

   public static Certificate loadCertificate(XmlElement2 certFile) throws CertificateException, IOException, prirono.util.ParseException2 {
      FileInputStream stream = new FileInputStream(certFile.getRequiredAttribute("file"));

      Certificate certificate;
      try {
         certificate = readCertificate(stream);
      } finally {
         stream.close();
      }

      return certificate;
   }

   private static Certificate readCertificate(InputStream stream) throws CertificateException {
      ensureFactory();
      // Reads a single certificate from the stream.
      return factory.generateCertificate(stream);
   }

   private static KeyStore emptyKeyStore() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
      KeyStore store = KeyStore.getInstance("JKS");
      // Loading with null makes an empty store; a KeyStore must be loaded before entries can be
      // set.
      store.load(null, null);
      return store;
   }

   /**
    * The class lock keeps concurrent first calls from each creating a factory.
    */
   private static void ensureFactory() throws CertificateException {
      synchronized(SslContexts.class) {
         if(factory == null) {
            factory = CertificateFactory.getInstance("X.509");
         }

      }
   }
}
