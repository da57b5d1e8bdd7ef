// Stand-in for the map SDK's (com.sydedex.mapapi) map activity: the stand-in map view needs no
// lifecycle of its own, so it is a plain Activity.
package com.sydedex.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
