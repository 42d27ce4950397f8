/*
 * Builds the app's popups: join confirmation, post-creation sharing, a first-invite warning,
 * rating of other invite members, and reading a date from picker views. Each popup inflates a
 * layout, shows it through AlertDialog or MaterialDialog and wires its buttons afterwards, since
 * the listeners close over the shown dialog. Rating goes through EventBus: the send button's
 * listener registers itself, posts one RateUserEvent.Request per rated user, shows a progress
 * dialog and reacts to RateUserEvent.Response on the main thread. showRatingPopup picks the single
 * or multiple rating layout from the invite's members.
 */
package br.com.torrenor.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.event.RateUserEvent;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.RatingStarsJson;
import br.com.torrenor.android.data.api.type.UserJson;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class DialogUtils {
	public static void showJoinedPopup(Context context, boolean automaticJoin) {
		// Same popup with no extra action after dismissal.
		showJoinedPopup(context, automaticJoin, null);
	}
	
	public static void showJoinedPopup(final Context context, boolean automaticJoin, final View.OnClickListener dismiss) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_joined_success, null);
		// An automatic join only relabels the dismiss button; the rest of the layout stays the
		// same.
		if(automaticJoin)
			((Button)dialogView.findViewById(R.id.dismiss)).setText(R.string.ATEXT_INVITE_CONFIRMED);
		
		// Not cancelable, so back and outside taps do nothing; only the dismiss button closes it.
		final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setCancelable(false)
                .show();
		
		dialogView.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The caller's listener runs after the dialog is closed and receives the tapped
				// button.
				if(dismiss != null)
					dismiss.onClick(v);
			}
		});
	}
	
	public static void facebookSharePopup(final Context context, final Long inviteId, boolean isInviteNow) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_invite_created, null);
		TextView title = (TextView) dialogView.findViewById(R.id.shareTitle);
		TextView text = (TextView) dialogView.findViewById(R.id.shareText);
		// isInviteNow only picks the title and text; the three buttons behave the same in both
		// cases.
		if(isInviteNow) {
			title.setText(R.string.ATITLE_SHARE_INVITE_NOW_ON_FACEBOOK);
			text.setText(R.string.AMESSAGE_SHARE_INVITE_NOW_ON_FACEBOOK);
		}
		else {
			title.setText(R.string.AMESSAGE_CREATED_INVITE);
			text.setText(R.string.AMESSAGE_SHARE_INVITE_ON_FACEBOOK);
		}
		
		final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .show();
		
		dialogView.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Share and Facebook buttons leave the dialog open; it stays until dismiss, back or an
		// outside tap closes it.
		dialogView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SocialUtils.shareDefault(context);
			}
		});
		
		dialogView.findViewById(R.id.facebook_invite).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// inviteId is turned into URLs with toString there, so it must be non-null
				// whenever the Facebook dialog can show.
				SocialUtils.inviteFacebook(context, inviteId);
			}
		});
	}
	
	public static void showInviteCreatedPopup(final Context context) {
		new MaterialDialog.Builder(context)
		        .title(R.string.ATITLE_ATENTION)
		        .content(R.string.AMESSAGE_FIRST_INVITE_CAUTION)
		        .neutralText(R.string.ABUTTON_OK)
		        .show();
	}
	
	public static void showRatingPopup(Context context, UserJson you, InviteJson invite) {
		List<UserJson> users = new ArrayList<UserJson>();
		// Members are matched with equals, so you is left out whether you created the invite or
		// joined it; the list keeps the creator first, then participants in their order.
		if(!invite.getCreator().equals(you))
			users.add(invite.getCreator());
		for(UserJson user : invite.getParticipants()) {
			if(!user.equals(you))
				users.add(user);
		}
		
		// Exactly one other member gets the single layout; any other count goes to the multiple
		// one.
		if(users.size() == 1)
			showSingleRatingPopup(context, users.get(0), invite);
		else
			showMultiRatingPopup(context, users, invite);
	}
	
	public static void showSingleRatingPopup(final Context context, final UserJson user, final InviteJson invite) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_rating_single, null);
		
		TextView message = (TextView) dialogView.findViewById(R.id.message);
		ImageView userImage = (ImageView) dialogView.findViewById(R.id.userImage);
		
		message.setText(context.getString(R.string.ATEXT_RATING, user.getName()));
		Picasso.with(context)
			.load(user.getPhotoUrl())
			.placeholder(UserJson.getPhotoUrlPlaceholder(user))
			.into(userImage);
		
		final RatingBar rating = (RatingBar) dialogView.findViewById(R.id.rating);
		
		// Cancelable by default, so closing it with back sends no rating.
		final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .show();
		
		dialogView.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialogView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			
			// Set on each tap and dismissed by the response handler.
			ProgressDialog progressDialog;
			
			@Override
			public void onClick(View v) {
				// The listener itself is the EventBus subscriber. It registers only when not
				// registered yet, since registering the same object twice throws.
				if(!EventBus.getDefault().isRegistered(this))
					EventBus.getDefault().register(this);
				progressDialog = new ProgressDialog(context);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(context.getString(R.string.ATEXT_PLEASE_WAIT));
				progressDialog.show();
		        // The bar's value is cut to a whole star before conversion: 3.5 becomes 3.
		        EventBus.getDefault().post(new RateUserEvent.Request(invite, user, RatingStarsJson.getValue((int) rating.getRating())));
			}
			
			// EventBus calls this on the main thread because of its name. It answers the one
			// request sent, so it leaves the bus; a new tap registers it again. On error the
			// rating dialog stays open so the user can send again.
			public void onEventMainThread(RateUserEvent.Response response) {
				EventBus.getDefault().unregister(this);
				progressDialog.dismiss();
				if(!response.isError()) {
					Toast.makeText(context, R.string.AMESSAGE_USER_RATED, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
				else {
					Toast.makeText(context, R.string.ATEXT_CONNECTION_PROBLEM, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private static void showMultiRatingPopup(final Context context, final List<UserJson> users, final InviteJson invite) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_rating_multiple, null);
		
		final List<RatingBar> ratingBars = new ArrayList<RatingBar>();
		// User i fills the views whose id names end in i+1, looked up by name at run time:
		// message1, userImage1 and rating1 for the first user.
		for(int i = 0; i < users.size(); i++) {
			UserJson user = users.get(i);
			TextView message = (TextView) dialogView.findViewById(context.getResources().getIdentifier("message" + (i+1), "id", context.getPackageName()));
			message.setText(context.getString(R.string.ATEXT_RATING, user.getName()));
			ImageView userImage = (ImageView) dialogView.findViewById(context.getResources().getIdentifier("userImage" + (i+1), "id", context.getPackageName()));
			Picasso.with(context)
				.load(user.getPhotoUrl())
				.placeholder(UserJson.getPhotoUrlPlaceholder(user))
				.into(userImage);
			RatingBar rating = (RatingBar) dialogView.findViewById(context.getResources().getIdentifier("rating" + (i+1), "id", context.getPackageName()));
			// Bars are kept in user order so the send handler can pair ratingBars.get(i) with
			// users.get(i).
			ratingBars.add(rating);
		}
		// With two users the third slot is hidden.
		if(users.size() < 3) {
			dialogView.findViewById(R.id.user3).setVisibility(View.GONE);
		}
		
		final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .show();
		
		dialogView.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialogView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			
			ProgressDialog progressDialog;
			// Responses still to come for the requests sent.
			int waiting;
			
			@Override
			public void onClick(View v) {
				if(!EventBus.getDefault().isRegistered(this))
					EventBus.getDefault().register(this);
				// Adds rather than sets, so a second tap before all responses arrive keeps
				// counting the earlier ones too: two users tapped twice gives 4.
				waiting += users.size();
				progressDialog = new ProgressDialog(context);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(context.getString(R.string.ATEXT_PLEASE_WAIT));
				progressDialog.show();
				for(int i = 0; i < users.size(); i++) {
			        EventBus.getDefault().post(new RateUserEvent.Request(invite, users.get(i), RatingStarsJson.getValue((int) ratingBars.get(i).getRating())));
				}
			}
			
			// Each response, success or error, dismisses the progress dialog. The listener leaves
			// the bus once every request sent has its response.
			public void onEventMainThread(RateUserEvent.Response response) {
				if(--waiting == 0)
					EventBus.getDefault().unregister(this);
				progressDialog.dismiss();
				if(!response.isError()) {
					Toast.makeText(context, R.string.AMESSAGE_USER_RATED, Toast.LENGTH_SHORT).show();
					// Any successful response closes the rating dialog, even if others are still
					// pending.
					dialog.dismiss();
				}
				else {
					Toast.makeText(context, R.string.ATEXT_CONNECTION_PROBLEM, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Extract the date from the pickers of the dialog.
	 * @param dialogView The view on the dialog.
	 * @return The complete date, with seconds and milliseconds set to zero.
	 */
	public static Date extractDate(View dialogView) {
		DatePicker datePicker = ((DatePicker) dialogView.findViewById(R.id.date_picker));
		TimePicker timePicker = ((TimePicker) dialogView.findViewById(R.id.time_picker));
		
		// Starts from the current time in the device zone; DatePicker months run 0 to 11, hence
		// the +1, so March comes back as 2 and is set as 3.
		return new DateTime()
			.withMonthOfYear(datePicker.getMonth() + 1)
			.withYear(datePicker.getYear())
			.withDayOfMonth(datePicker.getDayOfMonth())
			.withHourOfDay(timePicker.getCurrentHour())
			.withMinuteOfHour(timePicker.getCurrentMinute())
			.withSecondOfMinute(0)
			.withMillisOfSecond(0)
			.toDate();
	}
}
