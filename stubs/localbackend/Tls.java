/*
 * Stand-in for the app's back end, which can't be had here: the TLS part of the local server.
 * Makes a self-signed certificate with the JDK's keytool on first start (kept in the server's
 * directory and reused), and a trust store holding it, which a run names with
 * -Djavax.net.ssl.trustStore=<dir>/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit; and a
 * hosts file for -Djdk.net.hosts.file=<dir>/hosts that names the app's fixed host names as this machine.
 */
package localbackend;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

final class Tls {
    static final String PASSWORD = "changeit";
    static final String NAMES = "dns:localhost,ip:127.0.0.1,dns:mobile.fitapp.example,dns:mobile-qa.fitapp.example,"
            + "dns:mobile-gcp.fitapp.example,dns:mobile-dr.fitapp.example,dns:login.example,dns:reminder.example,"
            + "dns:reminder-vip.ping.dev.example,dns:reminder-vip.int.dev.example,dns:reminder-vip.qa.dev.example,"
            + "dns:reminder-vip.reg.dev.example,dns:reminder-vip.stage.dev.example";

    final File keyStore, trustStore;

    Tls(File dir) {
        keyStore = new File(dir, "server.p12");
        trustStore = new File(dir, "truststore.p12");
    }

    /** Makes the key pair and the trust store once; later starts reuse them. */
    synchronized void ensure() throws IOException, InterruptedException {
        if (keyStore.isFile() && trustStore.isFile()) return;
        keyStore.getParentFile().mkdirs();
        keyStore.delete();
        trustStore.delete();
        File cert = new File(keyStore.getParentFile(), "server.crt");
        keytool("-genkeypair", "-alias", "localbackend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=" + NAMES, "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "localbackend", "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
                "-rfc", "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "localbackend", "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", trustStore.getPath(), "-storepass", PASSWORD);
    }

    /** A hosts file naming the app's own host names as this machine, for -Djdk.net.hosts.file=<dir>/hosts. */
    File writeHosts() throws IOException {
        File hosts = new File(keyStore.getParentFile(), "hosts");
        hosts.getParentFile().mkdirs();
        StringBuilder b = new StringBuilder();
        for (String n : NAMES.split(",")) if (n.startsWith("dns:")) b.append("127.0.0.1 ").append(n.substring(4)).append('\n');
        java.nio.file.Files.write(hosts.toPath(), b.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return hosts;
    }

    SSLContext context() throws Exception {
        ensure();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        for (String a : args) cmd.add(a);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }
}
