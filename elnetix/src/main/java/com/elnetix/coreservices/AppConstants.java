/*
 * Builds client handles for the cross-promotion and score backend APIs. Each getter creates a
 * fresh service object from a builder, and every handle shares the one static HTTP transport and
 * JSON factory defined here.
 */
package com.elnetix.coreservices;

import com.appspot.twopxmob_core_services.twopxmobcoreservicescrosspromotion.Twopxmobcoreservicescrosspromotion;
import com.appspot.twopxmob_core_services.twopxmobcoreservicesscore.Twopxmobcoreservicesscore;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

/*Helper class*/
public class AppConstants {
    /**
     * Created once when the class loads and reused by every handle built below.
     */
    public static final JsonFactory JSON_FACTORY = new AndroidJsonFactory();
    public static final HttpTransport HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport();

    public static Twopxmobcoreservicescrosspromotion getCrossPromotionApiServiceHandle() {
        // The third builder argument is the request initializer; passing null means no initializer
        // runs before each request.
        Twopxmobcoreservicescrosspromotion.Builder builder = new Twopxmobcoreservicescrosspromotion.
                Builder(AppConstants.HTTP_TRANSPORT, AppConstants.JSON_FACTORY, null);
        return builder.build();
    }

    public static Twopxmobcoreservicesscore getScoreApiServiceHandle() {
        Twopxmobcoreservicesscore.Builder builder = new Twopxmobcoreservicesscore.
                Builder(AppConstants.HTTP_TRANSPORT, AppConstants.JSON_FACTORY, null);
        return builder.build();
    }
}
