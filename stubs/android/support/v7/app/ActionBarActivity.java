// Stand-in for appcompat-v7's ActionBarActivity, which no registry serves:
// a plain FragmentActivity, the only part of it that Sp_ActionBarTabPage uses.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
