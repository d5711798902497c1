// Stand-in for the Tapjoy SDK's TapjoyOffersNotifier: not the real SDK; told when the offer wall has its offers.
package com.tapjoy;

public interface TapjoyOffersNotifier {
    void getOffersResponse();

    void getOffersResponseFailed(String error);
}
