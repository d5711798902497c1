/*
 * Stand-in for the score API's generated User model: not the generated code; toString() is its JSON.
 */
package com.appspot.twopxmob_core_services.twopxmobcoreservicesscore.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class User extends GenericJson {
    @Key private String gamePackage;
    @Key private String userId;
    @Key private String fullname;
    @Key private String email;
}
