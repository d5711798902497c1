/*
 * Stand-in for the score API's generated Score model: not the generated code; toString() is its JSON.
 */
package com.appspot.twopxmob_core_services.twopxmobcoreservicesscore.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class Score extends GenericJson {
    @Key private String gamePackage;
    @Key private String userId;
    @Key private Long level;
    @Key private Long score;
}
