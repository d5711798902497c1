/*
 * Host contract supplying the Activity and banner position that CoreAdNetwork uses.
 */
package com.elnetix.coreads;

import android.app.Activity;

public interface IAdNetwork
{
    public int getBannerPosition();
    public Activity getActivity();
}
