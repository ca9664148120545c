package com.galnenia.androidPlugin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lets Activity.showDialog and removeDialog run Android's own code, as on a phone: Robolectric's
 * ShadowActivity calls only onCreateDialog(int) and drops the Bundle that onCreateDialog(int,
 * Bundle) receives.
 */
@Implements(Activity.class)
public class ShadowShowDialogActivity extends ShadowActivity {
	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityDialogs.class, realActivity).showDialog(id, args);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(ActivityDialogs.class, realActivity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ActivityDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void removeDialog(int id);
	}
}
