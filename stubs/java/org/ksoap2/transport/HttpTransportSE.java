// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: posts a SOAP envelope to a URL and parses the reply.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.kxml2.io.KXmlSerializer;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    /** When true, requestDump and responseDump keep the text of the last request and reply. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public List call(String soapAction, SoapEnvelope envelope, List headers)
            throws IOException, XmlPullParserException {
        return call(soapAction, envelope, headers, null);
    }

    /**
     * Posts the envelope and parses the reply into envelope.bodyIn; returns the reply headers. An HTTP
     * error or a SOAP Fault is thrown as an IOException. outputFile is for subclasses; this one does not use it.
     */
    public List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile)
            throws IOException, XmlPullParserException {
        byte[] requestData = createRequestData(envelope, "UTF-8");
        requestDump = debug ? new String(requestData, "UTF-8") : null;
        responseDump = null;
        ServiceConnection connection = getServiceConnection();
        if (envelope.version == SoapEnvelope.VER12) {
            connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8"
                    + (soapAction != null ? ";action=\"" + soapAction + "\"" : ""));
        } else {
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction != null ? soapAction : "\"\"");
        }
        if (headers != null) {
            for (Object header : headers) {
                HeaderProperty hp = (HeaderProperty) header;
                connection.setRequestProperty(hp.getKey(), hp.getValue());
            }
        }
        connection.setFixedLengthStreamingMode(requestData.length);
        connection.setRequestMethod("POST");
        OutputStream os = connection.openOutputStream();
        os.write(requestData);
        os.close();

        byte[] reply;
        List retHeaders;
        int status;
        try {
            status = connection.getResponseCode();
            retHeaders = connection.getResponseProperties();
            reply = readAll(status == 200 ? connection.openInputStream() : connection.getErrorStream());
        } finally {
            connection.disconnect();
        }
        if (debug) {
            responseDump = new String(reply, "UTF-8");
        }
        if (status != 200) {
            IOException failed = new IOException("HTTP request failed, HTTP status: " + status);
            try {
                parseResponse(envelope, new ByteArrayInputStream(reply)); // a SOAP Fault throws its own IOException
            } catch (XmlPullParserException notSoap) {
                throw failed;
            }
            throw failed;
        }
        parseResponse(envelope, new ByteArrayInputStream(reply));
        return retHeaders;
    }

    /** The envelope serialized with KXmlSerializer, followed by CRLF. */
    protected byte[] createRequestData(SoapEnvelope envelope, String encoding) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XmlSerializer xw = new KXmlSerializer();
        xw.setOutput(bos, encoding);
        envelope.write(xw);
        xw.flush();
        bos.write('\r');
        bos.write('\n');
        return bos.toByteArray();
    }

    protected ServiceConnection getServiceConnection() throws IOException {
        return new ServiceConnection(url, timeout);
    }

    protected void parseResponse(SoapEnvelope envelope, InputStream is) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser(); // namespace-aware
        parser.setInput(is, null);
        envelope.parse(parser);
        is.close();
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (is != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) != -1; ) {
                bos.write(buffer, 0, n);
            }
            is.close();
        }
        return bos.toByteArray();
    }
}
