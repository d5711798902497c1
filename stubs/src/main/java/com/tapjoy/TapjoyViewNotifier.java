// Stand-in for the Tapjoy SDK's TapjoyViewNotifier: not the real SDK; told as the offer wall opens and closes.
package com.tapjoy;

public interface TapjoyViewNotifier {
    void viewWillOpen(int viewType);

    void viewWillClose(int viewType);

    void viewDidOpen(int viewType);

    void viewDidClose(int viewType);
}
