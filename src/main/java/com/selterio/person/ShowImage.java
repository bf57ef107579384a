/*
 * Shows a bitmap passed in the launching intent's "image" extra in a scaling image view.
 */
package com.selterio.person;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.selterio.jhw.BaseActivity;
import com.selterio.widget.ScaleScreenImageView;
import com.mineren.jhw.R;

public class ShowImage extends BaseActivity {
	private ScaleScreenImageView image;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showimage);
		image = (ScaleScreenImageView) findViewById(R.id.image);
		// The extras must carry a Bitmap under "image"; any other type fails this cast.
		Bitmap bitmap = (Bitmap)getIntent().getExtras().get("image");
		image.setImageBitmap(bitmap);
	}
	@Override
	protected String getStatisTag() {
		return "查看大图";
	}

}
