/*
 * Callbacks a host activity implements to receive results; in LoginActivity, only onFinger does
 * any work.
 */
package mn.gsbcapital.android.Login;

import java.io.File;

import mn.gsbcapital.android.TempObject.User;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(int i);

    void onUploadFile(File front, File back);

    void onRegisterForm(User currentUser);

    void onFinger(Boolean close);

    void onAccept(Boolean isAccept);

}
