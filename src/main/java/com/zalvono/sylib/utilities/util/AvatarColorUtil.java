package com.zalvono.sylib.utilities.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zalvono.sylib.utilities.R;

/**
 * Picks an account's avatar colour from its name, so one name always gets the same colour.
 */
public final class AvatarColorUtil {
	private static final int[] AVATAR_COLORS = {
			R.color.avatarColor1, R.color.avatarColor2, R.color.avatarColor3, R.color.avatarColor4,
			R.color.avatarColor5, R.color.avatarColor6, R.color.avatarColor7, R.color.avatarColor8,
			R.color.avatarColor9, R.color.avatarColor10, R.color.avatarColor11, R.color.avatarColor12,
			R.color.avatarColor13, R.color.avatarColor14, R.color.avatarColor15, R.color.avatarColor16,
	};

	private AvatarColorUtil() {}

	/**
	 * The colour for a name; an empty or missing name gets the "unable" grey.
	 */
	@ColorInt
	public static int getAvatarColor(@Nullable String name, Context context) {
		return ContextCompat.getColor(context, getAvatarColorRes(name));
	}

	private static int getAvatarColorRes(@Nullable String name) {
		if (TextUtils.isEmpty(name)) {
			return R.color.avatarColorUnable;
		}
		// String.hashCode is fixed by the language, so the pick is the same on every run.
		return AVATAR_COLORS[Math.floorMod(name.hashCode(), AVATAR_COLORS.length)];
	}
}
