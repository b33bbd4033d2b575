// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes a SoapObject as the
// request body and reads the reply body into SoapObjects (text-only elements become String properties).
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** true: the properties are in the method's namespace (as .NET services expect); false: in no namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected void writeBody(XmlSerializer xw) throws IOException {
        SoapObject method = (SoapObject) bodyOut;
        xw.setPrefix(dotNet ? "" : "n0", method.namespace);
        xw.startTag(method.namespace, method.name);
        String propertyNamespace = dotNet ? method.namespace : "";
        for (int i = 0; i < method.propertyNames.size(); i++) {
            Object value = method.propertyValues.get(i);
            xw.startTag(propertyNamespace, method.propertyNames.get(i));
            if (value != null) {
                xw.text(value.toString());
            }
            xw.endTag(propertyNamespace, method.propertyNames.get(i));
        }
        xw.endTag(method.namespace, method.name);
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        String namespace = parser.getNamespace();
        String name = parser.getName();
        Object body = readElement(parser);
        SoapObject object = body instanceof SoapObject ? (SoapObject) body : new SoapObject(namespace, name);
        if ("Fault".equals(name)) {
            throw new IOException("SOAP fault: " + object);
        }
        bodyIn = object;
    }

    /** Reads the element the parser is on: a SoapObject if it has child elements, else its text. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                hasChildren = true;
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return hasChildren ? object : text.toString();
    }
}
