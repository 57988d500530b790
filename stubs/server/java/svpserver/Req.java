/*
 * Stand-in for the web services that the SVP terminal app calls (written for this project).
 * Core: the parameters of one SOAP call, as a .NET ASMX service binds them: the body element's child
 * elements by name; an element with xsi:nil="true" is null; a parameter that was not sent is null
 * (strings) or 0 (numbers).
 */
package svpserver;

import org.w3c.dom.Element;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Req {
    private final String method;
    private final Element element;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, Element> elements = new LinkedHashMap<>();

    Req(String method, Element element) {
        this.method = method;
        this.element = element;
        for (Element p : StandInServer.children(element)) {
            String name = p.getLocalName();
            elements.put(name, p);
            boolean nil = "true".equalsIgnoreCase(p.getAttributeNS(StandInServer.XSI, "nil"))
                    || "1".equals(p.getAttributeNS(StandInServer.XSI, "nil"));
            values.put(name, nil ? null : p.getTextContent());
        }
    }

    public String method() { return method; }

    /** The body's method element itself (for nested WCF objects). */
    public Element element() { return element; }

    /** A parameter's element (null when not sent). */
    public Element element(String name) { return elements.get(name); }

    /**
     * Text of a nested element by local names, e.g. at("ValidateRequest", "Acceso", "ID") for the
     * WCF calls; null when absent or nil.
     */
    public String at(String... path) {
        Element e = element;
        for (String name : path) {
            Element next = null;
            for (Element c : StandInServer.children(e)) if (name.equals(c.getLocalName())) next = c;
            if (next == null) return null;
            e = next;
        }
        if ("true".equalsIgnoreCase(e.getAttributeNS(StandInServer.XSI, "nil"))) return null;
        return e.getTextContent();
    }

    public boolean has(String name) { return values.containsKey(name); }

    /** The text sent, or null when nil or not sent. */
    public String str(String name) { return values.get(name); }

    /** The text sent, or "" when nil or not sent. */
    public String text(String name) {
        String v = values.get(name);
        return v == null ? "" : v;
    }

    /** True when the parameter is null, not sent, or blank. */
    public boolean blank(String name) {
        String v = values.get(name);
        return v == null || v.trim().isEmpty();
    }

    /** An integer parameter; 0 when nil, not sent or blank. */
    public int integer(String name) {
        Integer v = intOrNull(name);
        return v == null ? 0 : v;
    }

    public Integer intOrNull(String name) {
        String v = values.get(name);
        if (v == null || v.trim().isEmpty()) return null;
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw new StandInServer.Fault("Parameter " + name + " is not an integer: " + v);
        }
    }

    public boolean bool(String name) {
        String v = values.get(name);
        return v != null && (v.trim().equalsIgnoreCase("true") || v.trim().equals("1"));
    }

    @Override
    public String toString() { return method + values; }
}
