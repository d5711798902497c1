/*
 * Stand-in for the multiplayer API's generated User model: not the generated code; toString() is
 * its JSON.
 */
package com.appspot.twopxmob_core_services.twopxmobcoreservicesmultiplayer.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class User extends GenericJson {
    @Key private String gamePackage;
    @Key private String userId;
    @Key private String fullName;
    @Key private Long rank;
    @Key private Long exp;
    @Key private Long coins;
    @Key private Long win;
    @Key private Long lose;
    @Key private String platform;
}
