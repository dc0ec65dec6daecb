/*
 * Holds the app's Maps receive permission name as a string constant.
 */
package mn.gsbcapital.android;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "mn.gsbcapital.android.permission.MAPS_RECEIVE";
    }
}
