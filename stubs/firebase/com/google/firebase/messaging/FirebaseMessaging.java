// Stand-in for Firebase Cloud Messaging (a cloud push service that no registry here serves):
// only the member that the app calls.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public boolean isAutoInitEnabled() {
        return true;
    }
}
