/*
 * Sets the blur-behind window flag, writes an error-level log entry and finishes at once, so this
 * activity never stays on screen.
 */
package com.ralrovik.tag;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

public class DummyActivity extends Activity{

 
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         Log.e("", "asdasdasdasd");
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
   
         
         finish();
     }
}
