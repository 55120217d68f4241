/*
 * Sentinel values meaning no game user ID or social network ID has been set.
 */
package wizq.utils.system;

public class Constants {
    // predefined constants
    public static final int INVALID_ID = 0;
    public static final String INVALID_SNS_ID = "INVALID";
}
