// Stand-in for ksoap2-android (not served), written for this project: only the members the app
// calls. One named value of a SoapObject: a String, Integer, Boolean, nested SoapObject or null.
package org.ksoap2.serialization;

public class PropertyInfo {
    public static final Class<?> INTEGER_CLASS = Integer.class;
    public static final Class<?> STRING_CLASS = String.class;

    String namespace; // null: the namespace of the enclosing element
    String name;
    Object type;      // the class written as xsi:type when types are not implicit
    Object value;

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
