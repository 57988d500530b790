// Stand-in for Firebase instance IDs (the served package needs a Firebase project and Google's
// servers), written for this project: only the members the app uses.
package com.google.firebase.iid;

public interface InstanceIdResult {
    /** The token that identifies this app installation to the messaging service. */
    String getToken();
}
