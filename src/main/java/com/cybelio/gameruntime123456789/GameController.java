package com.cybelio.gameruntime123456789;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.R;

import com.app.gamemaker.MainController;

public class GameController extends Activity {
	public static GameController instance;
	@Override
	public void onBackPressed()
	{
		MainController.instance.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// instance is cleared when the activity is destroyed, so a later activity, such as after a
		// configuration change, builds a MainController that hands it the running game; only a
		// second activity alive at the same time returns early.
		if (instance != null)
		{
			return;
		}
		instance = this;
		// MainController.instance is used by onPause, onResume and onBackPressed, so construction
		// and onCreate must set it.
		MainController controller = new MainController();
		controller.dexSetContext(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
		controller.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MainController.instance.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MainController.instance.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this)
		{
			instance = null;
		}
	}
	
}
