// Stand-in for ksoap2-android (not served), written for this project: only the members the app
// calls. An XML element with its child elements as ordered properties: in a request the values
// the app adds, in an answer Strings (text-only elements), nested SoapObjects or null (nil).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo property = new PropertyInfo();
        property.setName(name);
        property.setType(value == null ? null : value.getClass());
        property.setValue(value);
        return addProperty(property);
    }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    public SoapObject addSoapObject(SoapObject child) {
        PropertyInfo property = new PropertyInfo();
        property.setNamespace(child.namespace);
        property.setName(child.name);
        property.setType(SoapObject.class);
        property.setValue(child);
        return addProperty(property);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** The first property of that name; "" if it is nil or complex; throws if there is none. */
    public Object getPrimitiveProperty(String name) {
        for (PropertyInfo property : properties) {
            if (name.equals(property.name)) {
                Object value = property.value;
                return value == null || value instanceof SoapObject ? "" : value;
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }
}
