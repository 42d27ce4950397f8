/*
 * Shares the app link through the system chooser and opens Facebook's app invite dialog for one
 * invite.
 */
package br.com.torrenor.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import br.com.torrenor.android.R;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

public class SocialUtils {
	public static void shareDefault(Context context) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Crushing Table");
		shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.ATEXT_SHARE_INVITE_ON_FACEBOOK_MESSAGE) + "\n" + "http://www.sample-app.example");
		// The chooser lets the user pick any app that accepts plain text.
		context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.ABUTTON_SHARE)));
	}
	
	public static void inviteFacebook(Context context, Long inviteId) {
		// When the invite dialog cannot show, nothing happens and no feedback is given. The cast
		// needs context to be an Activity, and inviteId must be non-null.
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
				.setApplinkUrl("http://api.sample-app.example/invite/appLink/" + inviteId.toString())
				.setPreviewImageUrl("http://api.sample-app.example/invite/" + inviteId.toString() + "/image")
				.build();
			AppInviteDialog.show((Activity)context, content);
		}
	}
}
