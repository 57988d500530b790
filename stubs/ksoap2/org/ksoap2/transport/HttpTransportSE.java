// Stand-in for ksoap2-android (not served), written for this project: only the members the app
// calls. POSTs the envelope to the URL with java.net.HttpURLConnection and lets it read the answer.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {
    private static final int TIMEOUT_MS = 20000; // ksoap2's default

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Sends the request and reads the answer into the envelope. A SOAP Fault (HTTP 500 or not) is
     * thrown later by getResponse(); any other HTTP status >= 400 throws an IOException here.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = envelope.toRequestBytes();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            if (status < 400) {
                try (InputStream in = connection.getInputStream()) {
                    envelope.parse(in);
                }
                return;
            }
            boolean fault = false;
            try (InputStream in = connection.getErrorStream()) {
                fault = in != null && envelope.parse(in);
            } catch (IOException notSoap) {
                // reported below as the HTTP error it is
            }
            if (!fault) {
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + " from " + url);
            }
        } finally {
            connection.disconnect();
        }
    }
}
