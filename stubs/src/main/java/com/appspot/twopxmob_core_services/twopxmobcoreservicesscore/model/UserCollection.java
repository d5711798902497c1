/*
 * Stand-in for the score API's generated UserCollection model: not the generated code; toString()
 * is its JSON.
 */
package com.appspot.twopxmob_core_services.twopxmobcoreservicesscore.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public final class UserCollection extends GenericJson {
    @Key private List<User> items;
}
