/*
 * Key names under which values are stored in Hawk. The application class and the activities share
 * them, so reads and writes reach the same entries.
 */
package com.quavera.hgssorgu;

public class Constants {
    public static final String HGS_SYSTEM_ACCOUNTS = "hgs_system_accounts";

    public static final String HGS_USER = "hgs_user";

    public static final String PLATES = "plates";

    public static final String CARS = "cars";

    public static final String DETAIL_ACTIVITY_TRANSITIONS = "DETAIL_ACTIVITY_TRANSITIONS";

    /**
     * Set to true by AddPlateActivity after it saves a new plate, which marks that the stored
     * plate list changed.
     */
    public static final String PLATE_REMOVE_AND_ADD = "PLATE_REMOVE_AND_ADD";

    public static final String ONBOARDING_ADD_PLATE = "onboarding_add_plate";

    public static final String PURCHASE_NOADS = "purchase_noads";

    public static final String PURCHASE_MULTIPLEPLATE_NOADS = "purchase_multipleplate_noads";

    /**
     * Counter read by App.onCreate, which seeds the default user list only while the counter is 0.
     */
    public static final String ADDED_USER_GROUP = "added_user_group";

    public static final String USERS = "users";
}
