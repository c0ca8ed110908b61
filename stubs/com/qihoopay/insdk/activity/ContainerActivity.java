/*
 * Stand-in for the Qihoo 360 SDK's screen activity (login, account switching). It shows nothing:
 * the stand-in Matrix answers the caller.
 */
package com.qihoopay.insdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
