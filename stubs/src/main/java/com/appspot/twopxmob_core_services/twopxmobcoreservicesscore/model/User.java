package com.appspot.twopxmob_core_services.twopxmobcoreservicesscore.model;

import com.google.api.client.json.GenericJson;

public final class User extends GenericJson {
}
