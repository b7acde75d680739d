// Stand-in for the host game's activity, which is not rebuilt here: a plain Activity that the
// app's MineActivity extends.
package com.mojang.minecraftpe;

import android.app.Activity;

public class MainActivity extends Activity {
}
