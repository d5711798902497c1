// Stand-in for the Tapjoy SDK's TapjoyEarnedPointsNotifier: not the real SDK; told the points an offer earned.
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
    void earnedTapPoints(int amount);
}
