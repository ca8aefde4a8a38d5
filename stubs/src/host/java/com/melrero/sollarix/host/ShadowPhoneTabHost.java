// Stands in for the phone's TabHost: Robolectric's own TabHost shadow adds each tab's indicator to the
// host itself; this empty one lets the real TabHost run, which puts the indicators in its TabWidget.
package com.melrero.sollarix.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowPhoneTabHost extends ShadowViewGroup {
}
