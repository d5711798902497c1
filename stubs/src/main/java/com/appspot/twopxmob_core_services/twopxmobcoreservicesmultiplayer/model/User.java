package com.appspot.twopxmob_core_services.twopxmobcoreservicesmultiplayer.model;

import com.google.api.client.json.GenericJson;

public final class User extends GenericJson {
}
