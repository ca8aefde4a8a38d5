// Stands in for the phone's TabHost.TabSpec: Robolectric's own TabSpec shadow keeps the indicator and
// content to itself; this empty one lets the real TabSpec run, as TabHost.addTab needs.
package com.melrero.sollarix.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowPhoneTabSpec {
}
