/*
 * Screen that shows a picture file and plays an audio file, both paths taken from the launching
 * intent's extras; back releases the player and returns to the list screen.
 */
package com.mivora.musikdangdutkoplopanturaterbaru;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

public class MP3Player extends Activity {
	MediaPlayer mediaPlayer = new MediaPlayer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mp3player);
		ImageView imageView = (ImageView) findViewById(R.id.PlayerImage);
		// decodeFile gives null for a missing or unreadable file, which leaves the image empty
		// instead of failing.
		imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("Image")));
		try {
			mediaPlayer.setDataSource(getIntent().getStringExtra("Video_ID"));
			// prepare blocks until the source is ready and must come before start; a failure in
			// any of these steps is only logged, so the screen stays open and silent.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Log.d("Error Player", e.toString());
		}
	}

	@Override
	public void onBackPressed() {
		// The list finished itself when it opened the player
		mediaPlayer.release();
		// A new list screen is started before this one finishes, so back leads to the list again.
		startActivity(new Intent(this, ListActivity.class));
		finish();
	}
}
