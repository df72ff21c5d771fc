package com.smart.drip.model;

/**
 * Gson shape of one element of the sign-in reply's data.groupDetails array (keys there:
 * userGroupId, groupName, which SignIn.storedDatabase reads with org.json). SignIn parses the
 * array into SignIn.groupDetailsArray, which nothing reads, so no field is needed; Gson skips the
 * keys.
 */
public class MyDeviceRequiredValues {
}
