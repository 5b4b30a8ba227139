// Stand-in for the push SDK's (JPush) InstrumentedActivity: a plain Activity here, no push service.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
