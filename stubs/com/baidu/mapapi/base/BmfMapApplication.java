// Stand-in for the Baidu map Flutter plugin's application base (host app base, not served by any
// registry): a plain Application.
package com.baidu.mapapi.base;

import android.app.Application;

public class BmfMapApplication extends Application {
}
