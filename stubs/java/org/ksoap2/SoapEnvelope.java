// Stand-in for ksoap2's org.ksoap2.SoapEnvelope: writes and reads the SOAP 1.1 / 1.2 Envelope and Body.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    private static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    public int version;
    /** The parsed body of the reply. */
    public Object bodyIn;
    /** The body to send. */
    public Object bodyOut;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /** Writes the envelope through xw; no XML declaration is written. */
    public void write(XmlSerializer xw) throws IOException {
        String env = version == VER12 ? ENV12 : ENV11;
        xw.setPrefix("soap", env);
        xw.startTag(env, "Envelope");
        xw.startTag(env, "Body");
        writeBody(xw);
        xw.endTag(env, "Body");
        xw.endTag(env, "Envelope");
    }

    /** Reads a reply envelope (either SOAP version; no Header) and hands its Body to parseBody. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "Envelope");
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "Body");
        parseBody(parser);
    }

    protected abstract void writeBody(XmlSerializer xw) throws IOException;

    /** Called with the parser on the Body start tag; a SOAP Fault is thrown as an IOException. */
    protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;
}
