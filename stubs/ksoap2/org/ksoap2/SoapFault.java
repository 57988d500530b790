// Stand-in for ksoap2-android (not served), written for this project: only the members the app
// calls. A SOAP Fault answered by the service; the message is its faultstring.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    SoapFault(String faultstring) {
        super(faultstring);
    }
}
