/*
 * Stand-in for the game's own activity: the game is the host program and is not rebuilt here.
 * It answers the intent <package>.Default that mt hands over to, checks that the splash ran
 * with mt.event(this), as the game does, and shows one plain text view.
 */
package game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.welrovan.mt;

public class Default extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mt.event(this);
		TextView text = new TextView(this);
		text.setText("Игра запущена");
		setContentView(text);
	}

}
