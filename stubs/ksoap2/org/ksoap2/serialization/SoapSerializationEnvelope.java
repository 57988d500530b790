// Stand-in for ksoap2-android (not served), written for this project: only the members the app
// calls. Writes the request SoapObject as the Body element (.NET style when dotNet is set) and
// reads the answer's <MethodResult> into SoapObjects.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** .NET style: the body element carries its namespace as the default one, shared by its children. */
    public boolean dotNet;
    /** No xsi:type attributes. */
    public boolean implicitTypes;
    private boolean addAdornments = true;

    private SoapObject request;
    private SoapObject response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void setOutputSoapObject(Object soapObject) {
        request = (SoapObject) soapObject;
    }

    /** The answer's <MethodResult> element (null if absent or nil); throws the answer's Fault. */
    public Object getResponse() throws SoapFault {
        if (fault != null) {
            throw fault;
        }
        return response;
    }

    @Override
    protected void writeBody(StringBuilder xml) {
        String childNamespace;
        if (dotNet) {
            xml.append('<').append(request.name);
            attribute(xml, "xmlns", request.namespace);
            childNamespace = request.namespace;
        } else {
            xml.append("<n0:").append(request.name);
            attribute(xml, "xmlns:n0", request.namespace);
            childNamespace = "";
        }
        if (addAdornments) {
            xml.append(" id=\"o0\" c:root=\"1\"");
        }
        xml.append('>');
        writeProperties(xml, request, childNamespace);
        xml.append(dotNet ? "</" : "</n0:").append(request.name).append('>');
    }

    /** Each property as a child element, in order; xmlns only where the namespace changes. */
    private void writeProperties(StringBuilder xml, SoapObject object, String defaultNamespace) {
        for (PropertyInfo property : object.properties) {
            String namespace = property.namespace != null ? property.namespace : defaultNamespace;
            xml.append('<').append(property.name);
            if (!namespace.equals(defaultNamespace)) {
                attribute(xml, "xmlns", namespace);
            }
            Object value = property.value;
            if (value == null) {
                xml.append(" i:nil=\"true\" />");
                continue;
            }
            if (value instanceof SoapObject) {
                xml.append('>');
                writeProperties(xml, (SoapObject) value, namespace);
            } else {
                if (!implicitTypes) {
                    attribute(xml, "i:type", xsdType(property.type != null ? property.type : value.getClass()));
                }
                xml.append('>').append(escape(value.toString()));
            }
            xml.append("</").append(property.name).append('>');
        }
    }

    private static String xsdType(Object type) {
        if (type == String.class) return "d:string";
        if (type == Integer.class) return "d:int";
        if (type == Boolean.class) return "d:boolean";
        throw new RuntimeException("Cannot serialize: " + type);
    }

    private static void attribute(StringBuilder xml, String name, String value) {
        xml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /** bodyChild is <MethodResponse>; its single child <MethodResult> becomes the response. */
    @Override
    protected void readBody(Element bodyChild) {
        Element result = bodyChild == null ? null : firstChild(bodyChild, null);
        response = result == null || isNil(result) ? null : toSoapObject(result);
    }

    private static SoapObject toSoapObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element child = (Element) n;
                PropertyInfo property = new PropertyInfo();
                property.setNamespace(child.getNamespaceURI());
                property.setName(child.getLocalName());
                if (isNil(child)) {
                    property.setValue(null);
                } else if (firstChild(child, null) != null) {
                    property.setType(SoapObject.class);
                    property.setValue(toSoapObject(child));
                } else {
                    property.setType(String.class);
                    property.setValue(child.getTextContent());
                }
                object.addProperty(property);
            }
        }
        return object;
    }

    private static boolean isNil(Element element) {
        return "true".equals(element.getAttributeNS(XSI, "nil"));
    }
}
