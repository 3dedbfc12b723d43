package com.ralrovik.tag;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class DummyActivity extends Activity{

 
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         Log.e("", "asdasdasdasd");
         getWindow().setFlags(4, 4);
   
         
         // Finishes at once, so this activity never stays on screen.
         finish();
     }
}
