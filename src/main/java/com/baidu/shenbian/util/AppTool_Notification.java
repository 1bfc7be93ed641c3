/*
 * An Activity subclass holding an Intent field and an int id, with no methods of its own.
 */
package com.baidu.shenbian.util;

import android.app.Activity;
import android.content.Intent;

public class AppTool_Notification extends Activity {

	Intent nIntent;
	int id;
	
}
