/*
 * Fetches the caller's public IP address from a service whose address comes from a system
 * property, through one shared instance. Each fetchIp call opens its own HTTP connection, reads
 * the whole body, parses it as JSON and wraps the "ip" value.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the IP service, which answers with the caller's address as {"ip": "..."}. Its address
 * is the setting (system property) {@link #URL_PROPERTY}.
 */
public final class IpServiceHolder {
    public static final String URL_PROPERTY = "cfdi.ip.service.url";

    private static final IpServiceHolder INSTANCE = new IpServiceHolder();

    public static IpServiceHolder get() {
        return INSTANCE;
    }

    public IpResult fetchIp() throws IOException, JSONException {
        // The property is read on every call, so a change takes effect on the next fetch. A
        // fallback address is used when it is unset.
        HttpURLConnection connection = (HttpURLConnection)
                new URL(System.getProperty(URL_PROPERTY, "http://127.0.0.1/")).openConnection();
        // getInputStream throws IOException for error status codes, so only successful answers are
        // parsed. The finally block disconnects in every case.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // optString returns null when "ip" is absent, so IpResult.ip can be null. A body that
            // is not a JSON object throws JSONException.
            return new IpResult(new JSONObject(body.toString(StandardCharsets.UTF_8.name())).optString("ip", null));
        } finally {
            connection.disconnect();
        }
    }

    public static final class IpResult {
        public final String ip;

        IpResult(String ip) {
            this.ip = ip;
        }
    }
}
