// Stand-in for the Tapjoy SDK's TapjoyNotifier: not the real SDK; told the currency name and balance.
package com.tapjoy;

public interface TapjoyNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
