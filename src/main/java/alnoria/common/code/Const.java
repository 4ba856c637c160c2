/*
 * Holds app-wide flags as mutable statics, which every screen shares and the tests reset, and the
 * single point through which resource ids pass.
 */
package alnoria.common.code;

public class Const {
    // Banner ads are shown unless they are paid for.
    public static boolean SHOW_AD = true;
    // Set once the close-ad purchase is acknowledged and verified.
    public static boolean PAID_FOR_AD = false;
    public static boolean JUST_DB = false;

    /**
     * The id of a resource of this package's R; the fragments ask for every resource through here.
     */
    public static int GetResource(int id) {
        return id;
    }
}
