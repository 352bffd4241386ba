package com.zalralor.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.models.DataRow;

/**
 * The home screen's one-time promotion: the modal's picture (already cached), which opens the
 * modal's link when tapped; tapping outside or back closes it.
 */
public class ActionModalDialog extends Dialog {

	public ActionModalDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
	}

	public void init(final DataRow modal) {
		ImageView image = new ImageView(getContext());
		image.setAdjustViewBounds(true);
		image.setContentDescription(getContext().getString(R.string.view));
		Bitmap bitmap = ImageAccess.getInstance().getImageByCachePath(
				ImageAccess.getInstance().getImagePath(modal.getValue(R.string.K_ONE_X)));
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(R.drawable.icon);
		}
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				new LaunchActionHelper(getContext(), modal.getValue(R.string.K_URL), AppSections.HOME);
			}
		});
		setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
