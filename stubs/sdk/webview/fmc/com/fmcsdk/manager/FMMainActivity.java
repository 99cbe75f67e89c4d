// Stand-in for the FMC vendor SDK's main page (not served by any registry): an empty page that
// holds the token it was opened with.
package sdk.webview.fmc.com.fmcsdk.manager;

import android.app.Activity;

public class FMMainActivity extends Activity {
}
